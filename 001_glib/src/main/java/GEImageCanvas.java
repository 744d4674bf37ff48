/*
 * Shows a row or column of images, supplied on demand by a GEImageCanvasOwner, lets the user pick
 * one with the mouse, and reports picks, clicks and Alt-drags back to that owner. Orientation
 * comes from the optional scroll bar. Along the scroll axis ("length") each image is placed after
 * the previous one, with kAroundMargin at both ends and kBetweenMargin between images. The same
 * layout sum is computed in paint, updateScrollBar, scrollToSelected and getImageIndex, so all
 * four must stay in step. setBounds must run before paint, because it allocates the int pixel
 * buffer that paint fills and publishes through a MemoryImageSource.
 */
import glib.GPixels;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.MemoryImageSource;

import javax.swing.JComponent;
import javax.swing.JScrollBar;

//////////////////////////////////////////////////////////////////////////////
//
// 画像ゲームエディタ 画像表示および選択キャンバス
//
//////////////////////////////////////////////////////////////////////////////

/**
 * 1次元配列画像選択用キャンバス表示クラス<br>
 * 画像はオーナー(GEImageCanvasOwner)からGPixelsとして取得する<br>
 */
public class GEImageCanvas
    extends JComponent
    implements AdjustmentListener, MouseListener {
    /** 全体外側余白[画素]
     */
    public static final int kAroundMargin = 4;
    /** イメージ間余白[画素]
     */
    public static final int kBetweenMargin = 3;
    /** スクロールバーの刻み量, キャンバスのデフォルト画像厚み。
     */
    public static final int kUnitIncrement = 16;
    /** キャンバスとする裏画像の画像厚みの最大値。
     */
    public static final int kMaxThickness = 150;

    /**
     * True when the scroll bar is horizontal or absent. It decides whether length maps to width or
     * to height throughout the class.
     */
    protected boolean cHorizontal; // スクロールバーの水平性
    protected JScrollBar cScrollBar; // スクロールバーオブジェクト(null可)
    /**
     * Index under the last mouse press. It is -1 when no press is pending, and can equal
     * getImageCount() for a press past the last image.
     */
    protected int cPressedImage; // マウス押下オブジェクト
    /**
     * Can go out of range when the owner's count shrinks. getSelected clamps it when it is read.
     */
    protected int cSelectedImage; // 選択オブジェクト
    /**
     * Length runs along the scroll axis and thickness across it. setBounds overwrites both with
     * the component size.
     */
    protected int cBufferLength; // 背面表示緩衝の画像長さ[画素]
    protected int cBufferThickness; // 背面表示緩衝の画像厚み[画素]
    /**
     * Row-major ARGB pixels, getBufferWidth() per row, of size cBufferLength * cBufferThickness.
     * The array is replaced on each setBounds.
     */
    protected int cBufferPixels[]; // 背面表示緩衝画像のデータ表示画素
    /**
     * cBufferSource and cBuffer wrap cBufferPixels. newPixels() pushes the array's contents into
     * cBuffer.
     */
    protected MemoryImageSource cBufferSource;
    protected Image cBuffer;
    protected GEImageCanvasOwner cOwner;

    /**
     * キャンバスオブジェクトの生成<br>
     * これは主にマウス選択処理を行う。<br>
     * この時点では画像を渡さず、オーナーから必要に応じて取得する。<br>
     * @param pScrollBar … 付随するスクロールバーの指定, nullで付随なし
     * @param pThickness … キャンバスオブジェクト厚みの初期値ピクセル数
     * @param pOwner … 画像を供給するオーナー
     */
    public
    GEImageCanvas(JScrollBar pScrollBar,
                  int pThickness,
                  GEImageCanvasOwner pOwner) {
        // -1 marks that no press is in progress.
        cPressedImage = -1; // マウス押下位置
        cOwner = pOwner;
        // Registers for adjustment events so that scrolling causes a repaint.
        if ((cScrollBar = pScrollBar) != null) {
            cScrollBar.addAdjustmentListener(this);
            cScrollBar.setUnitIncrement(kUnitIncrement);
            cHorizontal =
                (cScrollBar.getOrientation() == JScrollBar.HORIZONTAL);
        }
        else cHorizontal = true; // スクロールバーなしは水平とみなす
        // マウスのイベントは本コンポーネントリスナへ
        addMouseListener(this);
        // 選択状態
        cSelectedImage = 0;
        // 厚みの初期設定
        setBufferThickness(pThickness);
    }

    /**
     * コンストラクタ オーバーロード<br>
     * 厚みはデフォルト値<br>
     * @param pScrollBar
     * @param pOwner
     */
    public
    GEImageCanvas(JScrollBar pScrollBar, GEImageCanvasOwner pOwner) {
        // The default thickness is kUnitIncrement, 16 pixels.
        this(pScrollBar, kUnitIncrement, pOwner);
    }

    /**
     * フル再描画<br>
     * 背面緩衝 cBuffer に画像を描いてから表示する<br>
     * @param g … 下位グラフィックス
     */
    public void
    paint(Graphics g) {
        // wHAnd and wVAnd are 0/1 multipliers that put a length coordinate on the right axis.
        // Horizontally, position p becomes (p, 0); vertically it becomes (0, p).
        Rectangle wSelectedRect = null; // 矩形枠
        int wHAnd, wVAnd;
        // 全体座標取得
        Rectangle wRect = getBounds();
        // 判断単純化のためのビット積作成
        wHAnd = cHorizontal ? 1 : 0;
        wVAnd = cHorizontal ? 0 : 1;
        // 画面クリア
        g.setColor(Color.white);
        g.fillRect(0, 0, wRect.width, wRect.height);
        // 背面画像クリア
        g.setColor(Color.black);
        // The whole buffer is reset to opaque white on every paint, before the images are drawn
        // onto it.
        for (int i = 0; i < cBufferPixels.length; i++) {
            cBufferPixels[i] = 0xffffffff; // 真っ白い画像
        }
        // スクロール値
        int wPosition;
        // wPosition is the first image's start in buffer coordinates. With scroll value 40 and
        // margin 4, it is -36.
        if (cScrollBar != null) {
            wPosition =
                - cScrollBar.getValue() + kAroundMargin;
        }
        else wPosition = kAroundMargin;
        // 表示ループ
        if (getImageCount() > 0) {
            // An image is drawn only if its end is not before 0 and its start lies before the
            // visible extent.
            for (int i = 0; i < getImageCount(); i++) {
                // 表示範囲の中にあるかどうかを判定して処理
                if (wPosition + getImageLength(i) >= 0 &&
                    wPosition < wRect.width * wHAnd + wRect.height * wVAnd) {
                    // 表示範囲内
                    getImage(i).draw(cBufferPixels, // 背面緩衝画像
                                     getBufferWidth(),
                                     wPosition * wHAnd, wPosition * wVAnd,
                                     0);
                }
                // The selection rectangle is recorded even when the selected image is scrolled out
                // of view.
                if (i == getSelected()) { // 選択オブジェクト
                    wSelectedRect = // 選択状態表示のための矩形
                        new Rectangle(wPosition * wHAnd, wPosition * wVAnd,
                                      getImageWidth(i) + 1, getImageHeight(i) + 1);
                }
                // The step is length plus kBetweenMargin. It must match the sums in
                // updateScrollBar, scrollToSelected and getImageIndex.
                wPosition += getImageLength(i) + kBetweenMargin;
            }
        }
        // バッファを更新
        // This runs with no images too, so that the cleared buffer is shown.
        cBufferSource.newPixels();
        //
        // 表示
        //
        // 背面画像の表示
        g.drawImage(cBuffer, kAroundMargin * wVAnd, kAroundMargin * wHAnd,
                    null);
        // The -1 offset and the +1 size place the outline one pixel outside the image on every
        // side. An image at x=10 of width 32 spans 10..41, and the outline spans 9..42. The
        // cross-axis margin is added because the buffer was drawn at that offset.
        if (wSelectedRect != null) { // 選択状態表示の矩形
            g.drawRect(wSelectedRect.x + kAroundMargin * wVAnd - 1,
                       wSelectedRect.y + kAroundMargin * wHAnd - 1,
                       wSelectedRect.width, wSelectedRect.height);
        }
        // 周りの罫線
        g.setColor(getBackground().darker());
        // Top and left edges are drawn darker, right and bottom brighter, for a sunken look.
        g.drawLine(0, 0, wRect.width - 1, 0); // 上横
        g.drawLine(0, 0, 0, wRect.height - 1); // 左縦
        g.setColor(getBackground().brighter());
        g.drawLine(wRect.width - 1, 0, wRect.width - 1,
                   wRect.height - 1); // 右縦
        g.drawLine(0, wRect.height - 1, wRect.width - 1,
                   wRect.height - 1); // 下横
        // 内側の黒枠
        g.setColor(Color.black);
        // A black frame one pixel inside the bevel.
        g.drawRect(1, 1, wRect.width - 3, wRect.height - 3);
    }

    /**
     * スクロール関連表示の調整
     */
    public void
    updateScrollBar() {
        // Without a scroll bar there is nothing to adjust, and no repaint is requested.
        if (cScrollBar == null) return;
        // 位置再設定
        int wDisp;
        int wWhole; // 全体寸法
        if (cHorizontal) { // 水平スクロールバー
            wDisp = getBounds().width;
        }
        else { // 垂直スクロールバー
            wDisp = getBounds().height;
        }
        // 調整
        wWhole = 2 * kAroundMargin - kBetweenMargin;
        for (int i = 0; i < getImageCount(); i++) {
            wWhole += getImageLength(i) + kBetweenMargin;
        }
        int wValue = cScrollBar.getValue(); // 現在の位置
        // The value is clamped so the view does not run past the content end. It is then raised to
        // 0 when the content is shorter than the view.
        if (wValue + wDisp > wWhole) wValue = wWhole - wDisp; // 余白
        if (wValue < 0) wValue = 0; // 余白
        // 設定
        cScrollBar.setValues(wValue, wDisp, 0, wWhole);
        // A page step keeps kUnitIncrement pixels of overlap with the previous view.
        cScrollBar.setBlockIncrement(wDisp - kUnitIncrement);
        // 再描画を要求
        repaint();
    }

    /**
     * 背面画像表示用の画像厚みを再設定<br>
     * 範囲外であれば自動調整<br>
     * @param pThickness … 新しい表示用厚み
     */
    public void
    setBufferThickness(int pThickness) {
        // The requested thickness is clamped to 8..150. Adding both margins then stores 16..158.
        if (pThickness < kUnitIncrement / 2) {
            pThickness = kUnitIncrement / 2;
        }
        if (pThickness > kMaxThickness) {
            pThickness = kMaxThickness;
        }
        // マージン分を足す
        pThickness += kAroundMargin * 2;
        // An unchanged thickness skips the size reset and the relayout.
        if (pThickness == cBufferThickness) return;
        cBufferThickness = pThickness;
        // スクロールバーの方向に合わせてサイズを設定
        if (cHorizontal) {
            // Thickness is fixed across the scroll axis, while length may range from 50 to 2000.
            setPreferredSize(new Dimension(2000, cBufferThickness));
            setMinimumSize(new Dimension(50, cBufferThickness));
            setMaximumSize(new Dimension(2000, cBufferThickness));
        }
        else {
            setPreferredSize(new Dimension(cBufferThickness, 2000));
            setMinimumSize(new Dimension(cBufferThickness, 50));
            setMaximumSize(new Dimension(cBufferThickness, 2000));
        }
        // The buffer is only reallocated once the layout calls setBounds.
        revalidate(); // 親コンポーネントの再レイアウトを要求(setBoundsが起きるはず)
    }

    /**
     * 配列個数を返す
     * @return 最新の配列個数
     */
    public int
    getImageCount() {
        // The count is read from the owner on every call, never cached, so loops see its latest
        // value. Each delegating method passes this, so one owner can serve several canvases.
        return cOwner.getImageCount(this);
    }

    /**
     * 画像を取得する
     * @param pIndex … インデックス
     * @return 画像
     */
    public GPixels
    getImage(int pIndex) {
        return cOwner.getImage(this, pIndex);
    }

    /**
     * 選択が変わったことを通知する
     */
    public void
    newSelectedImage() {
        cOwner.newSelectedImage(this);
    }

    /**
     * 選択中のオブジェクトを押したことを伝える
     */
    public void
    clickOnSelectedImage() {
        cOwner.clickOnSelectedImage(this);
    }

    /**
     * ドラッグで要素が移動したことを通知する
     * @param pFromIndex … 移動もとのインデックス
     * @param pToIndex … 移動先のインデックス
     */
    public void
    draggedImage(int pFromIndex, int pToIndex) {
        cOwner.draggedImage(this, pFromIndex, pToIndex);
    }

    /**
     * 指定オブジェクトの幅を返す
     * @param pIndex … 対象番号
     * @return … 指定番号の画像幅
     */
    public int
    getImageWidth(int pIndex) {
        return getImage(pIndex).getWidth();
    }

    /**
     * 指定オブジェクトの高さを返す
     * @param pIndex … 対象番号
     * @return … 指定番号の画像高さ
     */
    public int
    getImageHeight(int pIndex) {
        return getImage(pIndex).getHeight();
    }

    /**
     * 指定オブジェクトの画像長さを返す
     * @param pIndex … イメージ番号
     * @return 画像長さ[画素]
     */
    public int
    getImageLength(int pIndex) {
        // Length is the image's extent along the scroll axis.
        if (cHorizontal) {
            return getImage(pIndex).getWidth();
        }
        else return getImage(pIndex).getHeight();
    }

    /**
     * 指定オブジェクトの画像厚みを返す。
     * @param pIndex … イメージ番号
     * @return 画像厚み[画素]
     */
    public int
    getImageThickness(int pIndex) {
        // Thickness is the image's extent across the scroll axis.
        if (cHorizontal) {
            return getImage(pIndex).getHeight();
        }
        else return getImage(pIndex).getWidth();
    }

    /**
     * 選択オブジェクト番号を再設定<br>
     * 表示更新はrepaintで行う<br>
     * 終端は越えない<br>
     * @param pIndex … 新しい選択オブジェクト番号
     */
    public void
    setSelected(int pIndex) {
        // The value is clamped to 0..count-1, upper bound first. With no images it ends at 0.
        // Unlike a mouse pick, this does not call newSelectedImage.
        cSelectedImage = pIndex;
        if (cSelectedImage >= getImageCount()) {
            cSelectedImage = getImageCount() - 1;
        }
        if (cSelectedImage < 0) cSelectedImage = 0;
        // 選択オブジェクトを画面に持っていく
        scrollToSelected();
        // 再描画命令
        repaint();
    }

    /**
     * 選択オブジェクトが表示範囲に入るようにスクロールする
     */
    public void
    scrollToSelected() {
        // 無視条件
        if (cScrollBar == null) return; // 何もせずに帰る
        // 選択オブジェクトの領域計算
        int wStartPosition = 0; // 選択オブジェクトの開始位置
        // Both ends stay 0 if the loop never matches, which happens when there are no images.
        int wEndPosition = 0; // 選択オブジェクトの終了位置
        int wPosition = kAroundMargin; // イメージ配置位置
        for (int i = 0; i < getImageCount(); i++) {
            if (i == getSelected()) { // 選択オブジェクト
                // The span includes the outer margin on both sides. With images of 32 and index 2,
                // wPosition is 74, so the span is 70..110.
                wStartPosition = wPosition - kAroundMargin;
                wEndPosition =
                    wPosition + getImageLength(i) + kAroundMargin;
                break;
            }
            wPosition += getImageLength(i) + kBetweenMargin;
        }
        // 現在の表示領域をはみ出している
        if (wEndPosition >
            cScrollBar.getValue() + cScrollBar.getVisibleAmount()
            ) { // 終端側へスクロール
            // Scrolls just far enough to bring the span's end to the view's far edge.
            cScrollBar.setValue(wEndPosition - cScrollBar.getVisibleAmount());
            repaint();
        }
        // This check runs after the end check. If the span is longer than the view, its start
        // wins.
        if (wStartPosition < cScrollBar.getValue()) { // 先頭側へスクロール
            cScrollBar.setValue(wStartPosition);
            repaint();
        }
    }

    /**
     * 背面画像表示用バッファ幅を返す。
     *
     * @return 背面画像の画像幅
     */
    public int
    getBufferWidth() {
        // Horizontally the buffer is length wide; vertically it is thickness wide.
        if (cHorizontal) {
            return cBufferLength;
        }
        else return cBufferThickness;
    }

    /**
     * 背面画像表示用バッファ高さを返す。
     *
     * @return 背面画像の画像高さ
     */
    public int
    getBufferHeight() {
        // Horizontally the buffer is thickness high; vertically it is length high.
        if (cHorizontal) {
            return cBufferThickness;
        }
        else return cBufferLength;
    }

    /**
     * 背面緩衝画像再設定<br>
     * @param pX … X座標（そのまま親クラスへ渡す）
     * @param pY … Y座標（そのまま親クラスへ渡す）
     * @param pWidth … キャンバスの幅
     * @param pHeight … キャンバスの高さ
     */
    public void
    setBounds(int pX, int pY, int pWidth, int pHeight) {
        // コンポーネントのバウンズを設定する
        super.setBounds(pX, pY, pWidth, pHeight);
        // The component size is mapped onto the length and thickness axes.
        if (cHorizontal) {
            cBufferLength = pWidth;
            cBufferThickness = pHeight;
        }
        else {
            cBufferLength = pHeight;
            cBufferThickness = pWidth;
        }
        // 最小値の保証
        if (cBufferLength <= kUnitIncrement) cBufferLength = kUnitIncrement;
        if (cBufferThickness <= kUnitIncrement) cBufferThickness = kUnitIncrement;
        // 背面画像のバッファ
        cBufferPixels = new int[cBufferLength * cBufferThickness];
        // 背面画像のソース
        cBufferSource = new MemoryImageSource(getBufferWidth(), getBufferHeight(),
                                              cBufferPixels, 0, getBufferWidth());
        // Without the animated flag, the newPixels() call in paint would not update cBuffer.
        cBufferSource.setAnimated(true); // アニメート強制
        cBuffer = createImage(cBufferSource);

        // スクロールバー修正
        updateScrollBar();
        // 選択オブジェクトを画面に持っていく
        scrollToSelected();
    }

    /**
     * 現在の選択状態を取得
     *
     * @return 選択オブジェクト番号（範囲内に補正、最小0）<br>
     */
    public int
    getSelected() {
        // Reading the selection clamps it and stores the clamped value back, so a call can change
        // cSelectedImage.
        if (cSelectedImage >= getImageCount()) {
            cSelectedImage = getImageCount() - 1;
        }
        if (cSelectedImage < 0) cSelectedImage = 0;
        return cSelectedImage;
    }

//////////////////////////////////////////////////////////////////////////////
//
// 動的イベント処理
//
//////////////////////////////////////////////////////////////////////////////

    /**
     * スクロールバーの動的連携<br>
     */
    public void
    adjustmentValueChanged(AdjustmentEvent pAdjustmentEvent) {
        // Any scroll value change shifts every image, so the whole canvas is repainted.
        repaint();
    }

    /**
     * 指定位置にあるオブジェクトのインデックスを返す。<br>
     * 画像がないか負の位置なら-1、終端を越えれば画像個数。<br>
     * @param pPosition <必須> 標準ビットマップ座標[単位:ピクセル]
     * @return イメージ番号
     */
    public int
    getImageIndex(int pPosition) {
        // With no images, this returns -1 before the extent is examined.
        if (getImageCount() <= 0) return -1;
        int wWhole;
        if (cHorizontal) { // 水平スクロールバー
            wWhole = getBounds().width;
        }
        else { // 垂直スクロールバー
            wWhole = getBounds().height;
        }
        if (pPosition < 0) return -1;
        // A point beyond the component extent counts as past the last image.
        if (pPosition > wWhole) return getImageCount(); // 表示範囲外
        // 指定された座標を含むオブジェクトを探す
        int wPosition = pPosition - kAroundMargin
            + (cScrollBar != null ? cScrollBar.getValue() : 0);
        // wEndPosition is the end of image i plus the gap after it, so a point in a gap belongs to
        // the image before it. With lengths 32, margin 4 and scroll 0: x=38 gives 34 < 35, so
        // image 0; x=40 gives 36, so image 1. A point in the leading margin gives a negative
        // wPosition and maps to image 0.
        int wEndPosition = 0;
        int i;
        for (i = 0; i < getImageCount(); i++) {
            wEndPosition += getImageLength(i) + kBetweenMargin; // 終端位置を示す
            if (wEndPosition > wPosition) break; // 終端位置が指定位置より大きい
        }
        // A point past every image's end returns the count, marking "after the end".
        if (i >= getImageCount()) return getImageCount(); // 最後まで到達した
        return i;
    }

    /**
     * 押した場所でのインデックス値を取得する。
     * @param pMouseEvent マウスイベント
     */
    public void
    mousePressed(MouseEvent pMouseEvent) {
        if (cHorizontal) {
            // Only the coordinate along the scroll axis matters. The result may be -1 or the
            // count.
            cPressedImage = getImageIndex(pMouseEvent.getX());
        }
        else {
            cPressedImage = getImageIndex(pMouseEvent.getY());
        }
        // 表示処理を一応通す。
        repaint();
    }

    public void
    mouseClicked(MouseEvent pMouseEvent) {
        // 一切、使わない
    }

    public void
    mouseEntered(MouseEvent pMouseEvent) {
        // 一切、使わない
    }

    public void
    mouseExited(MouseEvent pMouseEvent) {
        // 一切、使わない
    }

    /**
     * 離した場所に応じて選択変更、選択中クリック、ドラッグを通知する。
     * @param pMouseEvent マウスイベント
     */
    public void
    mouseReleased(MouseEvent pMouseEvent) {
        int wIndex; // 今マウスがあるオブジェクト
        if (cHorizontal) {
            wIndex = getImageIndex(pMouseEvent.getX());
        }
        else {
            wIndex = getImageIndex(pMouseEvent.getY());
        }
        // Action is taken only when the press landed on a real image. A release on the same image
        // either reports a click on the current selection or makes it the new selection and
        // notifies the owner. A release elsewhere with Alt held reports a move from the pressed
        // index to the release index, which may be -1 or the count. Without Alt it is ignored.
        if ((cPressedImage != -1) &&
            (cPressedImage < getImageCount())) { // 何かを押して、そして今離した
            if (wIndex == cPressedImage) { // 押したオブジェクトの上で離した
                if (wIndex == cSelectedImage) { // 押したのは選択オブジェクトか
                    clickOnSelectedImage();
                }
                else {
                    // The field is set directly rather than through setSelected, so no scrolling
                    // happens here.
                    cSelectedImage = wIndex;
                    newSelectedImage();
                }
            }
            else if (pMouseEvent.isAltDown()) { // Altキー併用でドラッグ
                draggedImage(cPressedImage, wIndex);
            }
        }
        // マウスプレス解除
        cPressedImage = -1;
        // 再描画
        repaint();
    }
}
