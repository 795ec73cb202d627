/*
 * A fixed lookup table of per-character settings, each holding a rotation angle and an x and a y
 * value, plus a linear lookup by exact string. The table lists small kana, Japanese punctuation,
 * brackets in several widths, ASCII and full-width letters and digits, and ASCII and full-width
 * symbols; any other character has no entry. getSetting is the only lookup: it scans the table
 * from the start and returns the first entry whose string equals the argument, or null.
 */
package minonor.fourpanelcomiccreater;

/**
 * Every field is final and set once by the constructor, and String is immutable, so an entry
 * returned by getSetting cannot change after it is built and can be shared between callers.
 */
public class CharSettings {

    /**
     * The key getSetting compares against. Every entry in the table holds exactly one character,
     * so a longer string passed to getSetting never matches.
     */
    public final String charcter;
    /**
     * Rotation value. The table uses only 0, 90, -90, 180 and 25; 25 belongs only to the ASCII and
     * full-width exclamation marks, and 180 only to 〝 and 〟.
     */
    public final float angle;
    /**
     * Horizontal value paired with the angle. Every entry with angle 90 uses -0.85, the small kana
     * use 0.1, 、 and 。 use 0.7, and the long vowel mark and wave dashes use -0.15; for example
     * getSetting("ぁ") gives angle 0, x 0.1, y -0.1.
     */
    public final float x;
    /**
     * Vertical value: -0.1 for most entries, -0.6 for 、 and 。, 0.9 for the long vowel mark and
     * both wave dashes, and 0.8 and 0.6 for 〝 and 〟 respectively.
     */
    public final float y;

    /**
     * Stores the four values unchanged with no range check, so negative offsets and an angle such
     * as -90 are kept exactly as given.
     */
    public CharSettings(String charcter,float angle,float x,float y){
        this.charcter = charcter;
        this.angle = angle;
        this.x = x;
        this.y = y;
    }

    /**
     * Entries fall into groups that share one value set: small hiragana and katakana (0, 0.1,
     * -0.1); 、 and 。 (0, 0.7, -0.6); brackets, straight quotes, digits, Latin letters in both
     * widths and most symbols (90, -0.85, -0.1); ー, ～ and 〜 (-90, -0.15, 0.9); the exclamation
     * marks (25, -0.05, -0.1); and 〝 and 〟, which each have their own values at angle 180. The
     * full-width tilde ～ and the wave dash 〜 are different strings and so have separate entries.
     * Order matters only if a string appeared twice, since getSetting stops at the first hit.
     */
    public static final CharSettings[] settings =
            {
                    new CharSettings("ぁ",0.0f,0.1f,-0.1f),
                    new CharSettings("ぃ",0.0f,0.1f,-0.1f),
                    new CharSettings("ぅ",0.0f,0.1f,-0.1f),
                    new CharSettings("ぇ",0.0f,0.1f,-0.1f),
                    new CharSettings("ぉ",0.0f,0.1f,-0.1f),
                    new CharSettings("っ",0.0f,0.1f,-0.1f),
                    new CharSettings("ゃ",0.0f,0.1f,-0.1f),
                    new CharSettings("ゅ",0.0f,0.1f,-0.1f),
                    new CharSettings("ょ",0.0f,0.1f,-0.1f),
                    new CharSettings("ァ",0.0f,0.1f,-0.1f),
                    new CharSettings("ィ",0.0f,0.1f,-0.1f),
                    new CharSettings("ゥ",0.0f,0.1f,-0.1f),
                    new CharSettings("ェ",0.0f,0.1f,-0.1f),
                    new CharSettings("ォ",0.0f,0.1f,-0.1f),
                    new CharSettings("ッ",0.0f,0.1f,-0.1f),
                    new CharSettings("ャ",0.0f,0.1f,-0.1f),
                    new CharSettings("ュ",0.0f,0.1f,-0.1f),
                    new CharSettings("ョ",0.0f,0.1f,-0.1f),
                    new CharSettings("、",0.0f,0.7f,-0.6f),
                    new CharSettings("。",0.0f,0.7f,-0.6f),
                    new CharSettings("「",90.0f,-0.85f,-0.1f),
                    new CharSettings("」",90.0f,-0.85f,-0.1f),
                    new CharSettings("『",90.0f,-0.85f,-0.1f),
                    new CharSettings("』",90.0f,-0.85f,-0.1f),
                    new CharSettings("（",90.0f,-0.85f,-0.1f),
                    new CharSettings("）",90.0f,-0.85f,-0.1f),
                    new CharSettings("【",90.0f,-0.85f,-0.1f),
                    new CharSettings("】",90.0f,-0.85f,-0.1f),
                    new CharSettings("［",90.0f,-0.85f,-0.1f),
                    new CharSettings("］",90.0f,-0.85f,-0.1f),
                    new CharSettings("〈",90.0f,-0.85f,-0.1f),
                    new CharSettings("〉",90.0f,-0.85f,-0.1f),
                    new CharSettings("《",90.0f,-0.85f,-0.1f),
                    new CharSettings("》",90.0f,-0.85f,-0.1f),
                    new CharSettings("〔",90.0f,-0.85f,-0.1f),
                    new CharSettings("〕",90.0f,-0.85f,-0.1f),
                    new CharSettings("｛",90.0f,-0.85f,-0.1f),
                    new CharSettings("｝",90.0f,-0.85f,-0.1f),
                    new CharSettings("“",90.0f,-0.85f,-0.1f),
                    new CharSettings("”",90.0f,-0.85f,-0.1f),
                    new CharSettings("〝",180.0f,-1.6f,0.8f),
                    new CharSettings("〟",180.0f,-0.4f,0.6f),
                    new CharSettings("(",90.0f,-0.85f,-0.1f),
                    new CharSettings(")",90.0f,-0.85f,-0.1f),
                    new CharSettings("[",90.0f,-0.85f,-0.1f),
                    new CharSettings("]",90.0f,-0.85f,-0.1f),
                    new CharSettings("{",90.0f,-0.85f,-0.1f),
                    new CharSettings("}",90.0f,-0.85f,-0.1f),
                    new CharSettings("0",90.0f,-0.85f,-0.1f),
                    new CharSettings("1",90.0f,-0.85f,-0.1f),
                    new CharSettings("2",90.0f,-0.85f,-0.1f),
                    new CharSettings("3",90.0f,-0.85f,-0.1f),
                    new CharSettings("4",90.0f,-0.85f,-0.1f),
                    new CharSettings("5",90.0f,-0.85f,-0.1f),
                    new CharSettings("6",90.0f,-0.85f,-0.1f),
                    new CharSettings("7",90.0f,-0.85f,-0.1f),
                    new CharSettings("8",90.0f,-0.85f,-0.1f),
                    new CharSettings("9",90.0f,-0.85f,-0.1f),
                    new CharSettings("a",90.0f,-0.85f,-0.1f),
                    new CharSettings("b",90.0f,-0.85f,-0.1f),
                    new CharSettings("c",90.0f,-0.85f,-0.1f),
                    new CharSettings("d",90.0f,-0.85f,-0.1f),
                    new CharSettings("e",90.0f,-0.85f,-0.1f),
                    new CharSettings("f",90.0f,-0.85f,-0.1f),
                    new CharSettings("g",90.0f,-0.85f,-0.1f),
                    new CharSettings("h",90.0f,-0.85f,-0.1f),
                    new CharSettings("i",90.0f,-0.85f,-0.1f),
                    new CharSettings("j",90.0f,-0.85f,-0.1f),
                    new CharSettings("k",90.0f,-0.85f,-0.1f),
                    new CharSettings("l",90.0f,-0.85f,-0.1f),
                    new CharSettings("m",90.0f,-0.85f,-0.1f),
                    new CharSettings("n",90.0f,-0.85f,-0.1f),
                    new CharSettings("o",90.0f,-0.85f,-0.1f),
                    new CharSettings("p",90.0f,-0.85f,-0.1f),
                    new CharSettings("q",90.0f,-0.85f,-0.1f),
                    new CharSettings("r",90.0f,-0.85f,-0.1f),
                    new CharSettings("s",90.0f,-0.85f,-0.1f),
                    new CharSettings("t",90.0f,-0.85f,-0.1f),
                    new CharSettings("u",90.0f,-0.85f,-0.1f),
                    new CharSettings("v",90.0f,-0.85f,-0.1f),
                    new CharSettings("w",90.0f,-0.85f,-0.1f),
                    new CharSettings("x",90.0f,-0.85f,-0.1f),
                    new CharSettings("y",90.0f,-0.85f,-0.1f),
                    new CharSettings("z",90.0f,-0.85f,-0.1f),
                    new CharSettings("A",90.0f,-0.85f,-0.1f),
                    new CharSettings("B",90.0f,-0.85f,-0.1f),
                    new CharSettings("C",90.0f,-0.85f,-0.1f),
                    new CharSettings("D",90.0f,-0.85f,-0.1f),
                    new CharSettings("E",90.0f,-0.85f,-0.1f),
                    new CharSettings("F",90.0f,-0.85f,-0.1f),
                    new CharSettings("G",90.0f,-0.85f,-0.1f),
                    new CharSettings("H",90.0f,-0.85f,-0.1f),
                    new CharSettings("I",90.0f,-0.85f,-0.1f),
                    new CharSettings("J",90.0f,-0.85f,-0.1f),
                    new CharSettings("K",90.0f,-0.85f,-0.1f),
                    new CharSettings("L",90.0f,-0.85f,-0.1f),
                    new CharSettings("M",90.0f,-0.85f,-0.1f),
                    new CharSettings("N",90.0f,-0.85f,-0.1f),
                    new CharSettings("O",90.0f,-0.85f,-0.1f),
                    new CharSettings("P",90.0f,-0.85f,-0.1f),
                    new CharSettings("Q",90.0f,-0.85f,-0.1f),
                    new CharSettings("R",90.0f,-0.85f,-0.1f),
                    new CharSettings("S",90.0f,-0.85f,-0.1f),
                    new CharSettings("T",90.0f,-0.85f,-0.1f),
                    new CharSettings("U",90.0f,-0.85f,-0.1f),
                    new CharSettings("V",90.0f,-0.85f,-0.1f),
                    new CharSettings("W",90.0f,-0.85f,-0.1f),
                    new CharSettings("X",90.0f,-0.85f,-0.1f),
                    new CharSettings("Y",90.0f,-0.85f,-0.1f),
                    new CharSettings("Z",90.0f,-0.85f,-0.1f),
                    new CharSettings("ａ",90.0f,-0.85f,-0.1f),
                    new CharSettings("ｂ",90.0f,-0.85f,-0.1f),
                    new CharSettings("ｃ",90.0f,-0.85f,-0.1f),
                    new CharSettings("ｄ",90.0f,-0.85f,-0.1f),
                    new CharSettings("ｅ",90.0f,-0.85f,-0.1f),
                    new CharSettings("ｆ",90.0f,-0.85f,-0.1f),
                    new CharSettings("ｇ",90.0f,-0.85f,-0.1f),
                    new CharSettings("ｈ",90.0f,-0.85f,-0.1f),
                    new CharSettings("ｉ",90.0f,-0.85f,-0.1f),
                    new CharSettings("ｊ",90.0f,-0.85f,-0.1f),
                    new CharSettings("ｋ",90.0f,-0.85f,-0.1f),
                    new CharSettings("ｌ",90.0f,-0.85f,-0.1f),
                    new CharSettings("ｍ",90.0f,-0.85f,-0.1f),
                    new CharSettings("ｎ",90.0f,-0.85f,-0.1f),
                    new CharSettings("ｏ",90.0f,-0.85f,-0.1f),
                    new CharSettings("ｐ",90.0f,-0.85f,-0.1f),
                    new CharSettings("ｑ",90.0f,-0.85f,-0.1f),
                    new CharSettings("ｒ",90.0f,-0.85f,-0.1f),
                    new CharSettings("ｓ",90.0f,-0.85f,-0.1f),
                    new CharSettings("ｔ",90.0f,-0.85f,-0.1f),
                    new CharSettings("ｕ",90.0f,-0.85f,-0.1f),
                    new CharSettings("ｖ",90.0f,-0.85f,-0.1f),
                    new CharSettings("ｗ",90.0f,-0.85f,-0.1f),
                    new CharSettings("ｘ",90.0f,-0.85f,-0.1f),
                    new CharSettings("ｙ",90.0f,-0.85f,-0.1f),
                    new CharSettings("ｚ",90.0f,-0.85f,-0.1f),
                    new CharSettings("Ａ",90.0f,-0.85f,-0.1f),
                    new CharSettings("Ｂ",90.0f,-0.85f,-0.1f),
                    new CharSettings("Ｃ",90.0f,-0.85f,-0.1f),
                    new CharSettings("Ｄ",90.0f,-0.85f,-0.1f),
                    new CharSettings("Ｅ",90.0f,-0.85f,-0.1f),
                    new CharSettings("Ｆ",90.0f,-0.85f,-0.1f),
                    new CharSettings("Ｇ",90.0f,-0.85f,-0.1f),
                    new CharSettings("Ｈ",90.0f,-0.85f,-0.1f),
                    new CharSettings("Ｉ",90.0f,-0.85f,-0.1f),
                    new CharSettings("Ｊ",90.0f,-0.85f,-0.1f),
                    new CharSettings("Ｋ",90.0f,-0.85f,-0.1f),
                    new CharSettings("Ｌ",90.0f,-0.85f,-0.1f),
                    new CharSettings("Ｍ",90.0f,-0.85f,-0.1f),
                    new CharSettings("Ｎ",90.0f,-0.85f,-0.1f),
                    new CharSettings("Ｏ",90.0f,-0.85f,-0.1f),
                    new CharSettings("Ｐ",90.0f,-0.85f,-0.1f),
                    new CharSettings("Ｑ",90.0f,-0.85f,-0.1f),
                    new CharSettings("Ｒ",90.0f,-0.85f,-0.1f),
                    new CharSettings("Ｓ",90.0f,-0.85f,-0.1f),
                    new CharSettings("Ｔ",90.0f,-0.85f,-0.1f),
                    new CharSettings("Ｕ",90.0f,-0.85f,-0.1f),
                    new CharSettings("Ｖ",90.0f,-0.85f,-0.1f),
                    new CharSettings("Ｗ",90.0f,-0.85f,-0.1f),
                    new CharSettings("Ｘ",90.0f,-0.85f,-0.1f),
                    new CharSettings("Ｙ",90.0f,-0.85f,-0.1f),
                    new CharSettings("Ｚ",90.0f,-0.85f,-0.1f),

                    new CharSettings("ー",-90.0f,-0.15f,0.9f),
                    new CharSettings("～",-90.0f,-0.15f,0.9f),
                    new CharSettings("〜",-90.0f,-0.15f,0.9f),
                    new CharSettings("：",90.0f,-0.85f,-0.1f),
                    new CharSettings("；",90.0f,-0.85f,-0.1f),
                    new CharSettings("／",90.0f,-0.85f,-0.1f),
                    new CharSettings("＼",90.0f,-0.85f,-0.1f),
                    new CharSettings("．",90.0f,-0.85f,-0.1f),
                    new CharSettings("，",90.0f,-0.85f,-0.1f),
                    new CharSettings("－",90.0f,-0.85f,-0.1f),
                    new CharSettings("＝",90.0f,-0.85f,-0.1f),
                    new CharSettings("￣",90.0f,-0.85f,-0.1f),
                    new CharSettings("＾",90.0f,-0.85f,-0.1f),
                    new CharSettings("￥",90.0f,-0.85f,-0.1f),
                    new CharSettings("｜",90.0f,-0.85f,-0.1f),
                    new CharSettings("＠",90.0f,-0.85f,-0.1f),
                    new CharSettings("｀",90.0f,-0.85f,-0.1f),
                    new CharSettings("＋",90.0f,-0.85f,-0.1f),
                    new CharSettings("÷",90.0f,-0.85f,-0.1f),
                    new CharSettings("×",90.0f,-0.85f,-0.1f),
                    new CharSettings("＊",90.0f,-0.85f,-0.1f),
                    new CharSettings("＜",90.0f,-0.85f,-0.1f),
                    new CharSettings("＞",90.0f,-0.85f,-0.1f),
                    new CharSettings("＿",90.0f,-0.85f,-0.1f),
                    new CharSettings("！",25.0f,-0.05f,-0.1f),
                    new CharSettings("＃",90.0f,-0.85f,-0.1f),
                    new CharSettings("＄",90.0f,-0.85f,-0.1f),
                    new CharSettings("％",90.0f,-0.85f,-0.1f),
                    new CharSettings("＆",90.0f,-0.85f,-0.1f),
                    new CharSettings("…",90.0f,-0.85f,-0.1f),
                    new CharSettings("‥",90.0f,-0.85f,-0.1f),
                    new CharSettings(":",90.0f,-0.85f,-0.1f),
                    new CharSettings(";",90.0f,-0.85f,-0.1f),
                    new CharSettings("/",90.0f,-0.85f,-0.1f),
                    new CharSettings(".",90.0f,-0.85f,-0.1f),
                    new CharSettings(",",90.0f,-0.85f,-0.1f),
                    new CharSettings("-",90.0f,-0.85f,-0.1f),
                    new CharSettings("=",90.0f,-0.85f,-0.1f),
                    new CharSettings("~",90.0f,-0.85f,-0.1f),
                    new CharSettings("^",90.0f,-0.85f,-0.1f),
                    new CharSettings("\\",90.0f,-0.85f,-0.1f),
                    new CharSettings("|",90.0f,-0.85f,-0.1f),
                    new CharSettings("@",90.0f,-0.85f,-0.1f),
                    new CharSettings("`",90.0f,-0.85f,-0.1f),
                    new CharSettings("+",90.0f,-0.85f,-0.1f),
                    new CharSettings("*",90.0f,-0.85f,-0.1f),
                    new CharSettings("<",90.0f,-0.85f,-0.1f),
                    new CharSettings(">",90.0f,-0.85f,-0.1f),
                    new CharSettings("_",90.0f,-0.85f,-0.1f),
                    new CharSettings("!",25.0f,-0.05f,-0.1f),
                    new CharSettings("#",90.0f,-0.85f,-0.1f),
                    new CharSettings("$",90.0f,-0.85f,-0.1f),
                    new CharSettings("%",90.0f,-0.85f,-0.1f),
                    new CharSettings("&",90.0f,-0.85f,-0.1f),
                    new CharSettings("\'",90.0f,-0.85f,-0.1f),
                    new CharSettings("\"",90.0f,-0.85f,-0.1f),
            };

    /**
     * Matching uses String.equals, so it is exact and case-sensitive: "a" and "A" are separate
     * entries, as are ASCII "a" and full-width "ａ", which carry the same values. For example,
     * getSetting("「") walks the table to the 「 entry and returns angle 90, x -0.85, y -0.1.
     * getSetting("あ") finds nothing, because only small kana are listed, and returns null.
     */
    public static CharSettings getSetting(String character){
        // A plain index loop over the shared array with no map or cache, so a miss visits every
        // entry before reaching the null return, and each lookup costs time in proportion to the
        // table length.
        for(int i =0; i < settings.length;i++){
            // equals is called on the stored string, not on the argument, so a null argument
            // matches nothing and the method returns null instead of throwing.
            if(settings[i].charcter.equals(character))
                return settings[i];
        }
        // null means the character has no entry, so callers must check for it before reading
        // angle, x or y, or they get a NullPointerException.
        return null;
    }


}
