package com.oplus.obteRo;

/**
 * String resource IDs, used with getString in this package. These are mutable statics, not
 * constants, so each read sees the current value.
 */
public abstract class StringIds {
    /**
     * The named IDs lie in the same 0x7f12 block; for example 2131886115 = 0x7f120023.
     */
    public static int pinDialogMessage = 2131886115;
    public static int pinDialogTitle = 2131886112;
    public static int pinNegativeButton = 2131886110;
    public static int pinPositiveButton = 2131886111;
    public static int pinSuccessToast = 2131886256;
    /**
     * Each string_7fXXXXXX name is the hexadecimal form of its value: 0x7f12001c = 2131886108.
     * Keep name and value in step when either changes.
     */
    public static int string_7f12001c = 2131886108;
    public static int string_7f120196 = 2131886486;
    public static int string_7f120197 = 2131886487;
    public static int string_7f120198 = 2131886488;
    public static int string_7f12019c = 2131886492;
    public static int string_7f1201a1 = 2131886497;
    public static int string_7f120026 = 2131886118;
    public static int string_7f1201a2 = 2131886498;
    public static int string_7f120028 = 2131886120;
    public static int string_7f1201ac = 2131886508;
    public static int string_7f12003f = 2131886143;
    public static int string_7f1201b6 = 2131886518;
    public static int string_7f1201c3 = 2131886531;
    public static int string_7f120082 = 2131886210;
    public static int string_7f120083 = 2131886211;
    public static int string_7f120084 = 2131886212;
    public static int string_7f120085 = 2131886213;
    public static int string_7f120087 = 2131886215;
    public static int string_7f12008b = 2131886219;
    public static int string_7f12008c = 2131886220;
    public static int string_7f12008e = 2131886222;
    public static int string_7f1200ae = 2131886254;
    public static int string_7f1200bf = 2131886271;
    public static int string_7f1200c0 = 2131886272;
    public static int string_7f1200c1 = 2131886273;
    public static int string_7f1200cc = 2131886284;
    public static int string_7f1200cd = 2131886285;
    public static int string_7f120149 = 2131886409;
    public static int string_7f12014a = 2131886410;
    public static int string_7f120156 = 2131886422;
    public static int string_7f120157 = 2131886423;
    public static int string_7f12015f = 2131886431;
    public static int string_7f120160 = 2131886432;
    public static int string_7f120161 = 2131886433;
    public static int string_7f120162 = 2131886434;
    public static int string_7f120163 = 2131886435;
    public static int string_7f120166 = 2131886438;
    public static int string_7f120167 = 2131886439;
    public static int string_7f12016a = 2131886442;
    public static int string_7f12016b = 2131886443;
    public static int string_7f12016c = 2131886444;
    public static int string_7f12016d = 2131886445;
    public static int string_7f12016f = 2131886447;
    public static int string_7f120170 = 2131886448;
    public static int string_7f120171 = 2131886449;
    public static int string_7f120172 = 2131886450;
    public static int string_7f120173 = 2131886451;
    public static int string_7f120186 = 2131886470;
    public static int string_7f1200b4 = 2131886260;
    public static int string_7f1200b5 = 2131886261;
    public static int string_7f1200b7 = 2131886263;
    public static int string_7f1200ba = 2131886266;
    public static int weatherAuthMessage = 2131886206;
    public static int weatherAuthNegative = 2131886204;
    public static int weatherAuthPositive = 2131886205;
    public static int weatherAuthTitle = 2131886203;
}
