/*
 * Creates the game objects through one shared factory that can be replaced. Each object kind has
 * three static create methods. One asks getFactory() for a blank object through the matching
 * new... method. One builds a blank object that way and then fills it from a BitFileReader with
 * readFromFile. One copies a prototype by cloning it. A subclass installed with setFactory that
 * overrides a new... method changes what the blank and file-reading create calls return.
 */
package glib;

import java.io.IOException;

/// <summary>A default object creation class.
///
/// You may use this all the time, or over-write any of these methods with your
/// own creation methods.
///
/// You may over-write the factory class that creates these objects by using
/// setFactory().
/// </summary>
///
/// @see GPixels, GSprite, GSpritePrototype, GTilePrototype, GProperties, GLevel
public class GFactory {

	/**
	 * Shared by every static create method; stays null until setFactory is called or getFactory
	 * first runs.
	 */
	protected static GFactory sFactory;

	public GFactory() {
		}

	public GLevel newLevel() {
		return new GLevel();
		}

	public GPixels newPixels() {
		return new GPixels();
		}

	public GSprite newSprite(int prototypeIndex) {
		return new GSprite(prototypeIndex);
		}

	public GSpritePrototype newSpritePrototype() {
		return new GSpritePrototype();
		}

	public GTilePrototype newTilePrototype() {
		return new GTilePrototype();
		}

	public GProperties newProperties() {
		return new GProperties();
		}

	/**
	 * Affects only later create calls, not objects already made; passing null makes the next
	 * getFactory call build a new default GFactory.
	 */
	public static void setFactory(GFactory factory) {
		sFactory = factory;
		}

	public static GFactory getFactory() {

		// Without an installed factory, the first call creates a plain GFactory and keeps it for
		// later calls.
		if (sFactory == null)
			sFactory = new GFactory();

		return sFactory;
		}

	public static GLevel createLevel(BitFileReader input) throws IOException {

		// Building through createLevel() instead of new GLevel() lets an installed factory choose
		// the object before readFromFile fills it.
		GLevel level = createLevel();
		level.readFromFile(input);

		return level;
		}

	public static GLevel createLevel(GLevel proto) {
		// Bypasses the factory; the result is whatever proto.clone() returns, cast to GLevel.
		return (GLevel) proto.clone();
		}

	public static GLevel createLevel() {
		return getFactory().newLevel();
		}

	public static GPixels createPixels(BitFileReader input) throws IOException {

		GPixels pixels = createPixels();
		pixels.readFromFile(input);

		return pixels;
		}

	public static GPixels createPixels(GPixels proto) {
		return (GPixels) proto.clone();
		}

	public static GPixels createPixels() {
		return getFactory().newPixels();
		}

	public static GSprite createSprite(int prototypeIndex, BitFileReader input) throws IOException {

		GSprite sprite = createSprite(prototypeIndex);
		sprite.readFromFile(input);

		return sprite;
		}

	public static GSprite createSprite(GSprite proto) {
		return (GSprite) proto.clone();
		}

	/**
	 * The prototypeIndex goes unchanged to the current factory's newSprite.
	 */
	public static GSprite createSprite(int prototypeIndex) {
		return getFactory().newSprite(prototypeIndex);
		}

	public static GSpritePrototype createSpritePrototype(BitFileReader input) throws IOException {

		GSpritePrototype proto = createSpritePrototype();
		proto.readFromFile(input);

		return proto;
		}

	public static GSpritePrototype createSpritePrototype(GSpritePrototype proto) {
		return (GSpritePrototype) proto.clone();
		}

	public static GSpritePrototype createSpritePrototype() {
		return getFactory().newSpritePrototype();
		}

	public static GTilePrototype createTilePrototype(BitFileReader input) throws IOException {

		GTilePrototype proto = createTilePrototype();
		proto.readFromFile(input);

		return proto;
		}

	public static GTilePrototype createTilePrototype(GTilePrototype proto) {
		return (GTilePrototype) proto.clone();
		}

	public static GTilePrototype createTilePrototype() {
		return getFactory().newTilePrototype();
		}

	public static GProperties createProperties(BitFileReader input) throws IOException {

		GProperties props = createProperties();
		props.readFromFile(input);

		return props;
		}

	public static GProperties createProperties(GProperties proto) {
		return (GProperties) proto.clone();
		}

	public static GProperties createProperties() {
		return getFactory().newProperties();
		}

}
