import glib.GPixels;

//////////////////////////////////////////////////////////////////////////////
//
// 画像ゲームエディタ 画像表示および選択キャンバスインタフェース
//
//////////////////////////////////////////////////////////////////////////////

/**
 * GEImageCanvas のデリゲータ
 */
public interface GEImageCanvasOwner {

    /**
     * 配列個数を返す
     * @param canvas … 対象キャンバス
     * @return 最新の配列個数
     */
    public int
    getImageCount(GEImageCanvas canvas);

    /**
     * 画像を取得する
     * @param canvas … 対象キャンバス
     * @param i … インデックス
     * @return 画像
     */
    public GPixels
    getImage(GEImageCanvas canvas, int i);

    /**
     * 選択が変わったことを通知する
     * @param canvas … 対象キャンバス
     */
    public void
        newSelectedImage(GEImageCanvas canvas);

    /**
     * 選択中のオブジェクトを押したことを通知する
     * @param canvas … 対象キャンバス
     */
    public void
        clickOnSelectedImage(GEImageCanvas canvas);

    /**
     * ドラッグで要素が移動したことを通知する
     * @param canvas … 対象キャンバス
     * @param fromIndex … 移動もとのインデックス
     * @param toIndex … 移動先のインデックス
     */
    public void
        draggedImage(GEImageCanvas canvas, int fromIndex, int toIndex);
}
