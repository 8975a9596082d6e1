/*
 * Defines int colour constants built with Color.rgb, which packs an opaque ARGB value as
 * 0xFF000000 | r << 16 | g << 8 | b. A few standalone greys come first, then named palettes, each
 * with numbered shades from 50 to 900 and, for most, A100 to A700 accent entries. Every value is
 * the result of a method call at class initialisation, so none is a compile-time constant. They
 * cannot appear as switch case labels or annotation values.
 */
package unnamed;

import static android.graphics.Color.rgb;

/**
 * RGB color constants, mostly taken from the material color palette.
 */

public class MaterialColors {

    /**
     * Packs to 0xFFDFDFDF; it is one below GREY_300's 224 in each channel, so an equality test
     * between the two is false.
     */
    public static final int GREY_SILVER = rgb(223, 223, 223);
    /**
     * Packs to 0xFF181818. With alpha fixed at 0xFF the top bit is set, so this and every other
     * constant here is a negative int; compare them with ==, not by sign or ordering.
     */
    public static final int NEAR_BLACK = rgb(24, 24, 24);
	/**
	 * 192 in each channel, darker than GREY_SILVER's 223.
	 */
	public static final int GREY_SILVER_DARK = rgb(192, 192, 192);
    /**
     * Blue is 164 against 160 for red and green, so unlike the greys beside it this one is not
     * neutral.
     */
    public static final int GREY_SLATE = rgb(160, 160, 164);
    /**
     * Packs to 0xFF808080: 0xFF000000 (4278190080) plus 0x808080 (8421504) is 4286611584, which as
     * a signed int is 4286611584 - 2^32 = -8355712.
     */
    public static final int GREY_MID = rgb(128, 128, 128);

	// Red palette
	public static final int RED_50 = rgb(255, 235, 238);

	/**
	 * Green and blue fall at every step from RED_50 to RED_900 (green goes from 235 down to 28),
	 * but red does not: 229 at 300 rises to 244 at 500. So a higher shade number is not lower in
	 * every channel.
	 */
	public static final int RED_100 = rgb(255, 205, 210);

	public static final int RED_200 = rgb(239, 154, 154);

	public static final int RED_300 = rgb(229, 115, 115);

	public static final int RED_400 = rgb(239, 83, 80);

	/**
	 * Packs to 0xFFF44336: 244 = 0xF4, 67 = 0x43 and 54 = 0x36, shifted into bits 16, 8 and 0.
	 */
	public static final int RED_500 = rgb(244, 67, 54);

	public static final int RED_600 = rgb(229, 57, 53);

	public static final int RED_700 = rgb(211, 47, 47);

	public static final int RED_800 = rgb(198, 40, 40);

	public static final int RED_900 = rgb(183, 28, 28);

	/**
	 * Accent entries are not part of the 50–900 sequence: RED_A200 (255, 82, 82) has more red and
	 * less green and blue than RED_200 (239, 154, 154).
	 */
	public static final int RED_A100 = rgb(255, 138, 128);

	public static final int RED_A200 = rgb(255, 82, 82);

	public static final int RED_A400 = rgb(255, 23, 68);

	public static final int RED_A700 = rgb(213, 0, 0);

	// Pink palette
	public static final int PINK_50 = rgb(252, 228, 236);

	/**
	 * Unlike red, each channel of the pink shades falls from PINK_50 to PINK_900; red, for
	 * example, goes from 252 to 136.
	 */
	public static final int PINK_100 = rgb(248, 187, 208);

	public static final int PINK_200 = rgb(244, 143, 177);

	public static final int PINK_300 = rgb(240, 98, 146);

	public static final int PINK_400 = rgb(236, 64, 122);

	/**
	 * Packs to 0xFFE91E63 (233 = 0xE9, 30 = 0x1E, 99 = 0x63).
	 */
	public static final int PINK_500 = rgb(233, 30, 99);

	public static final int PINK_600 = rgb(216, 27, 96);

	public static final int PINK_700 = rgb(194, 24, 91);

	public static final int PINK_800 = rgb(173, 20, 87);

	public static final int PINK_900 = rgb(136, 14, 79);

	public static final int PINK_A100 = rgb(255, 128, 171);

	public static final int PINK_A200 = rgb(255, 64, 129);

	public static final int PINK_A400 = rgb(245, 0, 87);

	public static final int PINK_A700 = rgb(197, 17, 98);

	// Purple palette
	public static final int PURPLE_50 = rgb(243, 229, 245);

	public static final int PURPLE_100 = rgb(225, 190, 231);

	public static final int PURPLE_200 = rgb(206, 147, 216);

	public static final int PURPLE_300 = rgb(186, 104, 200);

	public static final int PURPLE_400 = rgb(171, 71, 188);

	/**
	 * Packs to 0xFF9C27B0 (156 = 0x9C, 39 = 0x27, 176 = 0xB0).
	 */
	public static final int PURPLE_500 = rgb(156, 39, 176);

	public static final int PURPLE_600 = rgb(142, 36, 170);

	public static final int PURPLE_700 = rgb(123, 31, 162);

	public static final int PURPLE_800 = rgb(106, 27, 154);

	public static final int PURPLE_900 = rgb(74, 20, 140);

	public static final int PURPLE_A100 = rgb(234, 128, 252);

	public static final int PURPLE_A200 = rgb(224, 64, 251);

	public static final int PURPLE_A400 = rgb(213, 0, 249);

	/**
	 * Blue reaches 255 with green at 0, the largest blue channel among the purple accents.
	 */
	public static final int PURPLE_A700 = rgb(170, 0, 255);

	// Deep Purple palette
	public static final int DEEP_PURPLE_50 = rgb(237, 231, 246);

	public static final int DEEP_PURPLE_100 = rgb(209, 196, 233);

	public static final int DEEP_PURPLE_200 = rgb(179, 157, 219);

	public static final int DEEP_PURPLE_300 = rgb(149, 117, 205);

	public static final int DEEP_PURPLE_400 = rgb(126, 87, 194);

	/**
	 * Packs to 0xFF673AB7 (103 = 0x67, 58 = 0x3A, 183 = 0xB7).
	 */
	public static final int DEEP_PURPLE_500 = rgb(103, 58, 183);

	public static final int DEEP_PURPLE_600 = rgb(94, 53, 177);

	public static final int DEEP_PURPLE_700 = rgb(81, 45, 168);

	public static final int DEEP_PURPLE_800 = rgb(69, 39, 160);

	public static final int DEEP_PURPLE_900 = rgb(49, 27, 146);

	public static final int DEEP_PURPLE_A100 = rgb(179, 136, 255);

	public static final int DEEP_PURPLE_A200 = rgb(124, 77, 255);

	public static final int DEEP_PURPLE_A400 = rgb(101, 31, 255);

	/**
	 * Green is 0 here and in PURPLE_A400 and PURPLE_A700, so these accents are built from red and
	 * blue alone.
	 */
	public static final int DEEP_PURPLE_A700 = rgb(98, 0, 234);

	// Indigo palette
	public static final int INDIGO_50 = rgb(232, 234, 246);

	public static final int INDIGO_100 = rgb(197, 202, 233);

	public static final int INDIGO_200 = rgb(159, 168, 218);

	public static final int INDIGO_300 = rgb(121, 134, 203);

	public static final int INDIGO_400 = rgb(92, 107, 192);

	/**
	 * Packs to 0xFF3F51B5 (63 = 0x3F, 81 = 0x51, 181 = 0xB5).
	 */
	public static final int INDIGO_500 = rgb(63, 81, 181);

	public static final int INDIGO_600 = rgb(57, 73, 171);

	public static final int INDIGO_700 = rgb(48, 63, 159);

	public static final int INDIGO_800 = rgb(40, 53, 147);

	public static final int INDIGO_900 = rgb(26, 35, 126);

	public static final int INDIGO_A100 = rgb(140, 158, 255);

	public static final int INDIGO_A200 = rgb(83, 109, 254);

	public static final int INDIGO_A400 = rgb(61, 90, 254);

	/**
	 * A200, A400 and A700 all keep blue at 254 and differ only in red and green.
	 */
	public static final int INDIGO_A700 = rgb(48, 79, 254);

	// Blue palette
	public static final int BLUE_50 = rgb(227, 242, 253);

	/**
	 * Every channel falls at each step from BLUE_50 to BLUE_900; red, for example, runs 227, 187,
	 * 144, 100 and on down to 13.
	 */
	public static final int BLUE_100 = rgb(187, 222, 251);

	public static final int BLUE_200 = rgb(144, 202, 249);

	public static final int BLUE_300 = rgb(100, 181, 246);

	public static final int BLUE_400 = rgb(66, 165, 245);

	/**
	 * Packs to 0xFF2196F3 (33 = 0x21, 150 = 0x96, 243 = 0xF3).
	 */
	public static final int BLUE_500 = rgb(33, 150, 243);

	public static final int BLUE_600 = rgb(30, 136, 229);

	public static final int BLUE_700 = rgb(25, 118, 210);

	public static final int BLUE_800 = rgb(21, 101, 192);

	public static final int BLUE_900 = rgb(13, 71, 161);

	public static final int BLUE_A100 = rgb(130, 177, 255);

	public static final int BLUE_A200 = rgb(68, 138, 255);

	public static final int BLUE_A400 = rgb(41, 121, 255);

	public static final int BLUE_A700 = rgb(41, 98, 255);

	// Light Blue palette
	public static final int LIGHT_BLUE_50 = rgb(225, 245, 254);

	public static final int LIGHT_BLUE_100 = rgb(179, 229, 252);

	public static final int LIGHT_BLUE_200 = rgb(129, 212, 250);

	public static final int LIGHT_BLUE_300 = rgb(79, 195, 247);

	public static final int LIGHT_BLUE_400 = rgb(41, 182, 246);

	/**
	 * Packs to 0xFF03A9F4; red is 3 here and in LIGHT_BLUE_600, so the two differ only in green
	 * and blue.
	 */
	public static final int LIGHT_BLUE_500 = rgb(3, 169, 244);

	public static final int LIGHT_BLUE_600 = rgb(3, 155, 229);

	public static final int LIGHT_BLUE_700 = rgb(2, 136, 209);

	public static final int LIGHT_BLUE_800 = rgb(2, 119, 189);

	public static final int LIGHT_BLUE_900 = rgb(1, 87, 155);

	public static final int LIGHT_BLUE_A100 = rgb(128, 216, 255);

	public static final int LIGHT_BLUE_A200 = rgb(64, 196, 255);

	public static final int LIGHT_BLUE_A400 = rgb(0, 176, 255);

	public static final int LIGHT_BLUE_A700 = rgb(0, 145, 234);

	// Cyan palette
	public static final int CYAN_50 = rgb(224, 247, 250);

	public static final int CYAN_100 = rgb(178, 235, 242);

	public static final int CYAN_200 = rgb(128, 222, 234);

	public static final int CYAN_300 = rgb(77, 208, 225);

	public static final int CYAN_400 = rgb(38, 198, 218);

	/**
	 * Packs to 0xFF00BCD4; from CYAN_500 to CYAN_900 the red channel is 0, so only green and blue
	 * carry the shade.
	 */
	public static final int CYAN_500 = rgb(0, 188, 212);

	public static final int CYAN_600 = rgb(0, 172, 193);

	public static final int CYAN_700 = rgb(0, 151, 167);

	public static final int CYAN_800 = rgb(0, 131, 143);

	public static final int CYAN_900 = rgb(0, 96, 100);

	/**
	 * A100 and A200 keep green and blue at 255 and vary only red.
	 */
	public static final int CYAN_A100 = rgb(132, 255, 255);

	public static final int CYAN_A200 = rgb(24, 255, 255);

	public static final int CYAN_A400 = rgb(0, 229, 255);

	public static final int CYAN_A700 = rgb(0, 184, 212);

	// Teal palette
	public static final int TEAL_50 = rgb(224, 242, 241);

	public static final int TEAL_100 = rgb(178, 223, 219);

	public static final int TEAL_200 = rgb(128, 203, 196);

	public static final int TEAL_300 = rgb(77, 182, 172);

	public static final int TEAL_400 = rgb(38, 166, 154);

	/**
	 * Packs to 0xFF009688; as with cyan, red is 0 from TEAL_500 through TEAL_900.
	 */
	public static final int TEAL_500 = rgb(0, 150, 136);

	public static final int TEAL_600 = rgb(0, 137, 123);

	public static final int TEAL_700 = rgb(0, 121, 107);

	public static final int TEAL_800 = rgb(0, 105, 92);

	public static final int TEAL_900 = rgb(0, 77, 64);

	public static final int TEAL_A100 = rgb(167, 255, 235);

	public static final int TEAL_A200 = rgb(100, 255, 218);

	public static final int TEAL_A400 = rgb(29, 233, 182);

	public static final int TEAL_A700 = rgb(0, 191, 165);

	// Green palette
	public static final int GREEN_50 = rgb(232, 245, 233);

	public static final int GREEN_100 = rgb(200, 230, 201);

	public static final int GREEN_200 = rgb(165, 214, 167);

	public static final int GREEN_300 = rgb(129, 199, 132);

	public static final int GREEN_400 = rgb(102, 187, 106);

	/**
	 * Packs to 0xFF4CAF50 (76 = 0x4C, 175 = 0xAF, 80 = 0x50).
	 */
	public static final int GREEN_500 = rgb(76, 175, 80);

	public static final int GREEN_600 = rgb(67, 160, 71);

	public static final int GREEN_700 = rgb(56, 142, 60);

	public static final int GREEN_800 = rgb(46, 125, 50);

	public static final int GREEN_900 = rgb(27, 94, 32);

	public static final int GREEN_A100 = rgb(185, 246, 202);

	public static final int GREEN_A200 = rgb(105, 240, 174);

	public static final int GREEN_A400 = rgb(0, 230, 118);

	public static final int GREEN_A700 = rgb(0, 200, 83);

	// Light Green palette
	public static final int LIGHT_GREEN_50 = rgb(241, 248, 233);

	public static final int LIGHT_GREEN_100 = rgb(220, 237, 200);

	public static final int LIGHT_GREEN_200 = rgb(197, 225, 165);

	public static final int LIGHT_GREEN_300 = rgb(174, 213, 129);

	public static final int LIGHT_GREEN_400 = rgb(156, 204, 101);

	/**
	 * Packs to 0xFF8BC34A (139 = 0x8B, 195 = 0xC3, 74 = 0x4A).
	 */
	public static final int LIGHT_GREEN_500 = rgb(139, 195, 74);

	public static final int LIGHT_GREEN_600 = rgb(124, 179, 66);

	public static final int LIGHT_GREEN_700 = rgb(104, 159, 56);

	public static final int LIGHT_GREEN_800 = rgb(85, 139, 47);

	public static final int LIGHT_GREEN_900 = rgb(51, 105, 30);

	public static final int LIGHT_GREEN_A100 = rgb(204, 255, 144);

	public static final int LIGHT_GREEN_A200 = rgb(178, 255, 89);

	/**
	 * Green is 255 in A100, A200 and A400 but 221 in A700.
	 */
	public static final int LIGHT_GREEN_A400 = rgb(118, 255, 3);

	public static final int LIGHT_GREEN_A700 = rgb(100, 221, 23);

	// Lime palette
	public static final int LIME_50 = rgb(249, 251, 231);

	public static final int LIME_100 = rgb(240, 244, 195);

	public static final int LIME_200 = rgb(230, 238, 156);

	public static final int LIME_300 = rgb(220, 231, 117);

	public static final int LIME_400 = rgb(212, 225, 87);

	/**
	 * Packs to 0xFFCDDC39 (205 = 0xCD, 220 = 0xDC, 57 = 0x39).
	 */
	public static final int LIME_500 = rgb(205, 220, 57);

	public static final int LIME_600 = rgb(192, 202, 51);

	public static final int LIME_700 = rgb(175, 180, 43);

	public static final int LIME_800 = rgb(158, 157, 36);

	public static final int LIME_900 = rgb(130, 119, 23);

	public static final int LIME_A100 = rgb(244, 255, 129);

	public static final int LIME_A200 = rgb(238, 255, 65);

	public static final int LIME_A400 = rgb(198, 255, 0);

	public static final int LIME_A700 = rgb(174, 234, 0);

	// Yellow palette
	public static final int YELLOW_50 = rgb(255, 253, 231);

    /**
     * An extra step between YELLOW_50 and YELLOW_100: green 251 lies between 253 and 249, and blue
     * 209 lies between 231 and 196.
     */
    public static final int YELLOW_75 = rgb(255, 251, 209);

    public static final int YELLOW_100 = rgb(255, 249, 196);

    /**
     * Likewise an extra step between YELLOW_100 and YELLOW_200: green 246 lies between 249 and
     * 245, and blue 169 lies between 196 and 157.
     */
    public static final int YELLOW_150 = rgb(255, 246, 169);

    public static final int YELLOW_200 = rgb(255, 245, 157);

	public static final int YELLOW_300 = rgb(255, 241, 118);

	public static final int YELLOW_400 = rgb(255, 238, 88);

	/**
	 * Packs to 0xFFFFEB3B (255 = 0xFF, 235 = 0xEB, 59 = 0x3B).
	 */
	public static final int YELLOW_500 = rgb(255, 235, 59);

	public static final int YELLOW_600 = rgb(253, 216, 53);

	public static final int YELLOW_700 = rgb(251, 192, 45);

	public static final int YELLOW_800 = rgb(249, 168, 37);

	public static final int YELLOW_900 = rgb(245, 127, 23);

	public static final int YELLOW_A100 = rgb(255, 255, 141);

	/**
	 * Full red and green with blue at 0, giving 0xFFFFFF00.
	 */
	public static final int YELLOW_A200 = rgb(255, 255, 0);

	public static final int YELLOW_A400 = rgb(255, 234, 0);

	public static final int YELLOW_A700 = rgb(255, 214, 0);

	// Amber palette
	public static final int AMBER_50 = rgb(255, 248, 225);

	/**
	 * Red stays 255 in every amber entry; only green and blue change.
	 */
	public static final int AMBER_100 = rgb(255, 236, 179);

	public static final int AMBER_200 = rgb(255, 224, 130);

	public static final int AMBER_300 = rgb(255, 213, 79);

	public static final int AMBER_400 = rgb(255, 202, 40);

	/**
	 * Packs to 0xFFFFC107 (193 = 0xC1, 7 = 0x07).
	 */
	public static final int AMBER_500 = rgb(255, 193, 7);

	public static final int AMBER_600 = rgb(255, 179, 0);

	public static final int AMBER_700 = rgb(255, 160, 0);

	public static final int AMBER_800 = rgb(255, 143, 0);

	public static final int AMBER_900 = rgb(255, 111, 0);

	public static final int AMBER_A100 = rgb(255, 229, 127);

	public static final int AMBER_A200 = rgb(255, 215, 64);

	public static final int AMBER_A400 = rgb(255, 196, 0);

	public static final int AMBER_A700 = rgb(255, 171, 0);

	// Orange palette
	public static final int ORANGE_50 = rgb(255, 243, 224);

	public static final int ORANGE_100 = rgb(255, 224, 178);

	public static final int ORANGE_200 = rgb(255, 204, 128);

	public static final int ORANGE_300 = rgb(255, 183, 77);

	public static final int ORANGE_400 = rgb(255, 167, 38);

	/**
	 * Packs to 0xFFFF9800; red holds at 255 up to this step, then drops to 251, 245, 239 and 230
	 * from ORANGE_600 to ORANGE_900.
	 */
	public static final int ORANGE_500 = rgb(255, 152, 0);

	public static final int ORANGE_600 = rgb(251, 140, 0);

	public static final int ORANGE_700 = rgb(245, 124, 0);

	public static final int ORANGE_800 = rgb(239, 108, 0);

	public static final int ORANGE_900 = rgb(230, 81, 0);

	public static final int ORANGE_A100 = rgb(255, 209, 128);

	public static final int ORANGE_A200 = rgb(255, 171, 64);

	public static final int ORANGE_A400 = rgb(255, 145, 0);

	public static final int ORANGE_A700 = rgb(255, 109, 0);

	// Deep Orange palette
	public static final int DEEP_ORANGE_50 = rgb(251, 233, 231);

	public static final int DEEP_ORANGE_100 = rgb(255, 204, 188);

	public static final int DEEP_ORANGE_200 = rgb(255, 171, 145);

	public static final int DEEP_ORANGE_300 = rgb(255, 138, 101);

	public static final int DEEP_ORANGE_400 = rgb(255, 112, 67);

	/**
	 * Packs to 0xFFFF5722 (87 = 0x57, 34 = 0x22).
	 */
	public static final int DEEP_ORANGE_500 = rgb(255, 87, 34);

	public static final int DEEP_ORANGE_600 = rgb(244, 81, 30);

	public static final int DEEP_ORANGE_700 = rgb(230, 74, 25);

	public static final int DEEP_ORANGE_800 = rgb(216, 67, 21);

	public static final int DEEP_ORANGE_900 = rgb(191, 54, 12);

	public static final int DEEP_ORANGE_A100 = rgb(255, 158, 128);

	public static final int DEEP_ORANGE_A200 = rgb(255, 110, 64);

	public static final int DEEP_ORANGE_A400 = rgb(255, 61, 0);

	public static final int DEEP_ORANGE_A700 = rgb(221, 44, 0);

	// Brown palette
	public static final int BROWN_50 = rgb(239, 235, 233);

	public static final int BROWN_100 = rgb(215, 204, 200);

	public static final int BROWN_200 = rgb(188, 170, 164);

	public static final int BROWN_300 = rgb(161, 136, 127);

	public static final int BROWN_400 = rgb(141, 110, 99);

	/**
	 * Packs to 0xFF795548 (121 = 0x79, 85 = 0x55, 72 = 0x48).
	 */
	public static final int BROWN_500 = rgb(121, 85, 72);

	public static final int BROWN_600 = rgb(109, 76, 65);

	public static final int BROWN_700 = rgb(93, 64, 55);

	public static final int BROWN_800 = rgb(78, 52, 46);

	/**
	 * Brown, grey and blue grey end at 900 with no A100–A700 accent entries, unlike the palettes
	 * above.
	 */
	public static final int BROWN_900 = rgb(62, 39, 35);

	// Grey palette
	public static final int GREY_50 = rgb(250, 250, 250);

	/**
	 * Red, green and blue are equal in every grey shade, falling from 250 at GREY_50 to 33 at
	 * GREY_900.
	 */
	public static final int GREY_100 = rgb(245, 245, 245);

	public static final int GREY_200 = rgb(238, 238, 238);

	public static final int GREY_300 = rgb(224, 224, 224);

	public static final int GREY_400 = rgb(189, 189, 189);

	/**
	 * Packs to 0xFF9E9E9E, since 158 = 0x9E in each byte.
	 */
	public static final int GREY_500 = rgb(158, 158, 158);

	public static final int GREY_600 = rgb(117, 117, 117);

	public static final int GREY_700 = rgb(97, 97, 97);

	public static final int GREY_800 = rgb(66, 66, 66);

	public static final int GREY_900 = rgb(33, 33, 33);

	// Blue Grey palette
	public static final int BLUE_GREY_50 = rgb(236, 239, 241);

	public static final int BLUE_GREY_100 = rgb(207, 216, 220);

	public static final int BLUE_GREY_200 = rgb(176, 190, 197);

	public static final int BLUE_GREY_300 = rgb(144, 164, 174);

	public static final int BLUE_GREY_400 = rgb(120, 144, 156);

	/**
	 * Packs to 0xFF607D8B (96 = 0x60, 125 = 0x7D, 139 = 0x8B).
	 */
	public static final int BLUE_GREY_500 = rgb(96, 125, 139);

	public static final int BLUE_GREY_600 = rgb(84, 110, 122);

	public static final int BLUE_GREY_700 = rgb(69, 90, 100);

	public static final int BLUE_GREY_800 = rgb(55, 71, 79);

	/**
	 * Blue stays the largest channel at every blue grey step; here it is 56, against 38 for red
	 * and 50 for green.
	 */
	public static final int BLUE_GREY_900 = rgb(38, 50, 56);
}
