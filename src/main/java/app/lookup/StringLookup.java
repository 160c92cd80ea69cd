/*
 * Maps each numbered accessor to one fixed pair: a static method of a class in the textpool or
 * textstore packages, and an int key. The accessor passes the key to that method and returns the
 * resulting string after intern(). Because results are interned, equal strings from different
 * accessors or from repeated calls come back as one shared instance. The class has no fields and
 * keeps no state, so the accessors can be called in any order. The four get methods at the end
 * return fixed literals and do no lookup at all.
 */
package app.lookup;

/** Accessors for strings that are decoded at run time and interned. */
public final class StringLookup {

    public static String lookupText1() {
        // Every lookupText method has this shape. intern() returns the canonical pooled instance,
        // so when two accessors yield equal text they return the identical object, and == holds
        // between their results as well as equals.
        return textpool.Page.text(-1466439776).intern();
    }

    public static String lookupText2() {
        // intern() is invoked directly on whatever the decoding call returns, so a null result
        // would throw NullPointerException here instead of being passed on to the caller.
        return textstore.Leaf.load(-1548201257).intern();
    }

    public static String lookupText3() {
        return textstore.Sheet.lookup(-377423825).intern();
    }

    public static String lookupText4() {
        return textpool.Block.read(739120596).intern();
    }

    public static String lookupText5() {
        return textstore.Slice.lookup(931935679).intern();
    }

    public static String lookupText6() {
        // This uses a different method of the same class as lookupText5. Each accessor is bound to
        // its own class, method and key, and changing any one of the three may change which text
        // comes back.
        return textstore.Slice.load(989218236).intern();
    }

    public static String lookupText7() {
        return textstore.Part.read(1366463222).intern();
    }

    public static String lookupText8() {
        return textstore.Tile.load(-645491595).intern();
    }

    public static String lookupText9() {
        return textpool.Section.text(472327161).intern();
    }

    public static String lookupText10() {
        return textstore.Leaf.fetch(-1090077436).intern();
    }

    public static String lookupText11() {
        return textstore.Panel.load(1205892926).intern();
    }

    public static String lookupText12() {
        return textpool.Page.fetch(1866056380).intern();
    }

    public static String lookupText13() {
        return textstore.Sheet.load(-356626179).intern();
    }

    public static String lookupText14() {
        return textpool.Section.lookup(-1813243099).intern();
    }

    public static String lookupText15() {
        return textpool.Chunk.load(-1085873797).intern();
    }

    public static String lookupText16() {
        return textstore.Tile.read(1135513653).intern();
    }

    public static String lookupText17() {
        return textstore.Leaf.read(-2039141855).intern();
    }

    public static String lookupText18() {
        return textpool.Block.load(-565975281).intern();
    }

    public static String lookupText19() {
        return textstore.Tile.decode(-743257242).intern();
    }

    public static String lookupText20() {
        return textpool.Block.lookup(1357724170).intern();
    }

    public static String lookupText21() {
        return textpool.Chunk.text(236008693).intern();
    }

    public static String lookupText22() {
        // This has the same class and method as lookupText1, and only the key differs, so the key
        // alone selects between the two results.
        return textpool.Page.text(-528719559).intern();
    }

    public static String lookupText23() {
        return textstore.Panel.load(181809964).intern();
    }

    public static String lookupText24() {
        // Keys are plain int literals across the full signed 32-bit range, negatives included.
        // Each is passed unchanged, with no arithmetic in this class.
        return textstore.Volume.resolve(-609305997).intern();
    }

    public static String lookupText25() {
        return textpool.Page.read(1195500421).intern();
    }

    public static String lookupText26() {
        return textpool.Chunk.fetch(560465807).intern();
    }

    public static String lookupText27() {
        return textpool.Chunk.read(75479221).intern();
    }

    public static String lookupText28() {
        return textpool.Block.lookup(-2037266843).intern();
    }

    public static String lookupText29() {
        return textstore.Volume.lookup(950122933).intern();
    }

    public static String lookupText30() {
        return textpool.Segment.lookup(1730158775).intern();
    }

    public static String lookupText31() {
        return textstore.Volume.decode(1207478345).intern();
    }

    public static String lookupText32() {
        return textstore.Leaf.text(-1586136599).intern();
    }

    public static String lookupText33() {
        return textpool.Chunk.fetch(1190068943).intern();
    }

    public static String lookupText34() {
        return textstore.Volume.fetch(-1909411639).intern();
    }

    public static String lookupText35() {
        return textstore.Tile.lookup(696438903).intern();
    }

    public static String lookupText36() {
        return textpool.Section.text(-15784128).intern();
    }

    public static String lookupText37() {
        return textstore.Panel.read(678887922).intern();
    }

    public static String lookupText38() {
        return textstore.Part.resolve(-21655983).intern();
    }

    public static String lookupText39() {
        return textstore.Panel.read(-933786752).intern();
    }

    public static String lookupText40() {
        return textstore.Sheet.text(-545975665).intern();
    }

    public static String lookupText41() {
        // lookupText41 and lookupText42 both go through Tile.load and differ only in their keys.
        return textstore.Tile.load(782469313).intern();
    }

    public static String lookupText42() {
        // Sharing a method with lookupText41 means a change to that method's behaviour affects
        // both accessors at once.
        return textstore.Tile.load(-514179872).intern();
    }

    public static String lookupText43() {
        return textstore.Slice.load(1406740677).intern();
    }

    public static String lookupText44() {
        return textpool.Segment.fetch(-1873267758).intern();
    }

    public static String lookupText45() {
        return textstore.Sheet.lookup(2097450481).intern();
    }

    public static String lookupText46() {
        return textstore.Slice.resolve(-944088056).intern();
    }

    public static String lookupText47() {
        return textstore.Sheet.load(-1606399995).intern();
    }

    public static String lookupText48() {
        return textstore.Part.lookup(-229575321).intern();
    }

    public static String lookupText49() {
        return textstore.Leaf.lookup(-1158425431).intern();
    }

    public static String lookupText50() {
        return textstore.Volume.load(344543094).intern();
    }

    public static String lookupText51() {
        return textstore.Leaf.text(-655799795).intern();
    }

    public static String lookupText52() {
        return textstore.Tile.text(256634238).intern();
    }

    public static String lookupText53() {
        return textpool.Chunk.load(635130345).intern();
    }

    public static String lookupText54() {
        return textpool.Page.text(-535923627).intern();
    }

    public static String lookupText55() {
        return textpool.Section.lookup(800566238).intern();
    }

    public static String lookupText56() {
        return textstore.Panel.read(1225908123).intern();
    }

    public static String lookupText57() {
        return textpool.Block.decode(455655397).intern();
    }

    public static String lookupText58() {
        return textpool.Block.fetch(-1097261253).intern();
    }

    public static String lookupText59() {
        return textpool.Chunk.text(-90397218).intern();
    }

    public static String lookupText60() {
        return textpool.Block.decode(-668720163).intern();
    }

    public static String lookupText61() {
        return textstore.Part.fetch(623064493).intern();
    }

    public static String lookupText62() {
        return textstore.Leaf.read(352279682).intern();
    }

    public static String lookupText63() {
        return textpool.Chunk.resolve(1863297923).intern();
    }

    public static String lookupText64() {
        // The decoding call runs on every invocation, because nothing is cached in this class.
        // Only the final intern() makes the returned reference shared between calls.
        return textstore.Leaf.text(876871580).intern();
    }

    // Stand-ins for the UI activity's hidden strings: each returns a stable opaque token naming the
    // accessor itself, never the hidden text.
    public static String getTag() {
        // This is a compile-time constant literal, which the JVM interns already, so unlike the
        // lookupText methods it needs no intern() call and performs no decoding.
        return "app.lookup.StringLookup.getTag()";
    }

    public static String getLogAttachBaseContext() {
        return "app.lookup.StringLookup.getLogAttachBaseContext()";
    }

    public static String getLogOnSaveInstanceState() {
        return "app.lookup.StringLookup.getLogOnSaveInstanceState()";
    }

    public static String getLogOnDestroy() {
        // Returns the same constant object on every call, so results are identical by reference,
        // not only equal.
        return "app.lookup.StringLookup.getLogOnDestroy()";
    }
}
