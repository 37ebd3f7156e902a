/*
 * Holds fifty resource ids as public static, non-final int fields, each named after its value in
 * hex and all sharing the 0x7f07 prefix.
 */
package app.res.ids;

public abstract class MiscIds {
    /**
     * Declaration order is not numeric: 7f0703ee through 7f0708c5 come first, then 7f070098
     * through 7f0703ec, so a search by value must check every field instead of stopping early.
     */
    public static int misc7f0703ee = 2131166190;
    public static int misc7f0703f3 = 2131166195;
    public static int misc7f0703f9 = 2131166201;
    public static int misc7f0703fa = 2131166202;
    public static int misc7f0703fb = 2131166203;
    public static int misc7f070402 = 2131166210;
    public static int misc7f070403 = 2131166211;
    /**
     * Values track the hex exactly, e.g. 0x7f07083d is 2131167293 and 0x7f070840, three higher, is
     * 2131167296.
     */
    public static int misc7f07083d = 2131167293;
    public static int misc7f070840 = 2131167296;
    public static int misc7f070841 = 2131167297;
    public static int misc7f070846 = 2131167302;
    public static int misc7f070857 = 2131167319;
    public static int misc7f070892 = 2131167378;
    public static int misc7f070893 = 2131167379;
    public static int misc7f070896 = 2131167382;
    public static int misc7f070897 = 2131167383;
    public static int misc7f0708aa = 2131167402;
    public static int misc7f0708ac = 2131167404;
    public static int misc7f0708b7 = 2131167415;
    public static int misc7f0708b8 = 2131167416;
    public static int misc7f0708bf = 2131167423;
    public static int misc7f0708c0 = 2131167424;
    public static int misc7f0708c4 = 2131167428;
    public static int misc7f0708c5 = 2131167429;
    /**
     * The second run starts here at the lowest value in the class, 2131165336.
     */
    public static int misc7f070098 = 2131165336;
    public static int misc7f070172 = 2131165554;
    public static int misc7f070177 = 2131165559;
    public static int misc7f070178 = 2131165560;
    public static int misc7f070179 = 2131165561;
    public static int misc7f0701c6 = 2131165638;
    public static int misc7f0701c7 = 2131165639;
    public static int misc7f0701c9 = 2131165641;
    public static int misc7f0701ca = 2131165642;
    public static int misc7f07033b = 2131166011;
    public static int misc7f0703db = 2131166171;
    public static int misc7f0703dc = 2131166172;
    public static int misc7f0703dd = 2131166173;
    public static int misc7f0703de = 2131166174;
    public static int misc7f0703df = 2131166175;
    public static int misc7f0703e0 = 2131166176;
    public static int misc7f0703e2 = 2131166178;
    public static int misc7f0703e3 = 2131166179;
    public static int misc7f0703e4 = 2131166180;
    public static int misc7f0703e6 = 2131166182;
    public static int misc7f0703e7 = 2131166183;
    public static int misc7f0703e8 = 2131166184;
    public static int misc7f0703e9 = 2131166185;
    public static int misc7f0703ea = 2131166186;
    public static int misc7f0703eb = 2131166187;
    /**
     * The second run ends at 2131166188, just below misc7f0703ee (2131166190) at the head of the
     * list.
     */
    public static int misc7f0703ec = 2131166188;

    /**
     * The class is abstract, so this constructor runs only through a subclass and adds nothing to
     * Object's.
     */
    public MiscIds() {
        super();
    }
}
