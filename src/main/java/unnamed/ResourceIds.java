package unnamed;

// Resource identifiers; each constant is named after its hexadecimal id.
public final class ResourceIds { 
	
	/**
	 * Each value is the decimal form of the hexadecimal id in the constant's name. For example,
	 * 0x7f0f0045 is 0x7f0f0000 (2131689472) plus 0x45 (69), which gives 2131689541. Nothing here
	 * checks this, so keep the name and the value in step when adding or editing an entry.
	 */
	public static final int res7f0f0045 = 2131689541;
	public static final int res7f0f00ed = 2131689709;
	public static final int res7f0f0173 = 2131689843;
	public static final int res7f0f01f3 = 2131689971;
	public static final int res7f0f0264 = 2131690084;
	public static final int res7f0f02b4 = 2131690164;
	public static final int res7f0f0348 = 2131690312;
	public static final int res7f0f03ac = 2131690412;
	
	/**
	 * Declaration order carries no meaning. Ids are spread across the blocks rather than sorted,
	 * so find or add a constant by its name, not by its position.
	 */
	public static final int res7f0f0047 = 2131689543;
	public static final int res7f0f00ee = 2131689710;
	public static final int res7f0f017a = 2131689850;
	public static final int res7f0f01f8 = 2131689976;
	public static final int res7f0f0265 = 2131690085;
	public static final int res7f0f02b5 = 2131690165;
	public static final int res7f0f0349 = 2131690313;
	public static final int res7f0f03ad = 2131690413;
	
	/**
	 * The ids are not contiguous; for example, 0x7f0f0046 has no constant between 0x7f0f0045 and
	 * 0x7f0f0047. Code must not loop over a numeric range and assume every id in it is declared
	 * here.
	 */
	public static final int res7f0f0048 = 2131689544;
	public static final int res7f0f0100 = 2131689728;
	public static final int res7f0f017c = 2131689852;
	public static final int res7f0f0203 = 2131689987;
	public static final int res7f0f0267 = 2131690087;
	public static final int res7f0f02b9 = 2131690169;
	public static final int res7f0f034d = 2131690317;
	public static final int res7f0f03ae = 2131690414;
	
	public static final int res7f0f004a = 2131689546;
	public static final int res7f0f0102 = 2131689730;
	public static final int res7f0f017d = 2131689853;
	public static final int res7f0f0204 = 2131689988;
	public static final int res7f0f0268 = 2131690088;
	public static final int res7f0f02c7 = 2131690183;
	public static final int res7f0f034f = 2131690319;
	public static final int res7f0f03af = 2131690415;
	
	public static final int res7f0f004d = 2131689549;
	public static final int res7f0f0103 = 2131689731;
	public static final int res7f0f017e = 2131689854;
	public static final int res7f0f0205 = 2131689989;
	public static final int res7f0f0269 = 2131690089;
	public static final int res7f0f02c9 = 2131690185;
	public static final int res7f0f0350 = 2131690320;
	public static final int res7f0f03b0 = 2131690416;
	
	public static final int res7f0f004e = 2131689550;
	public static final int res7f0f0104 = 2131689732;
	public static final int res7f0f017f = 2131689855;
	public static final int res7f0f0206 = 2131689990;
	public static final int res7f0f026b = 2131690091;
	public static final int res7f0f02ca = 2131690186;
	public static final int res7f0f0358 = 2131690328;
	public static final int res7f0f03b1 = 2131690417;
	
	public static final int res7f0f0050 = 2131689552;
	public static final int res7f0f0105 = 2131689733;
	public static final int res7f0f0180 = 2131689856;
	public static final int res7f0f0207 = 2131689991;
	public static final int res7f0f026d = 2131690093;
	public static final int res7f0f02cb = 2131690187;
	public static final int res7f0f035b = 2131690331;
	public static final int res7f0f03b3 = 2131690419;
	
	public static final int res7f0f0052 = 2131689554;
	public static final int res7f0f0106 = 2131689734;
	public static final int res7f0f0181 = 2131689857;
	public static final int res7f0f0208 = 2131689992;
	public static final int res7f0f026e = 2131690094;
	public static final int res7f0f02cc = 2131690188;
	public static final int res7f0f035c = 2131690332;
	public static final int res7f0f03b4 = 2131690420;
	
	public static final int res7f0f0053 = 2131689555;
	public static final int res7f0f0108 = 2131689736;
	public static final int res7f0f0182 = 2131689858;
	public static final int res7f0f0209 = 2131689993;
	public static final int res7f0f026f = 2131690095;
	public static final int res7f0f02ce = 2131690190;
	public static final int res7f0f035e = 2131690334;
	public static final int res7f0f03b5 = 2131690421;
	
	public static final int res7f0f0054 = 2131689556;
	public static final int res7f0f0109 = 2131689737;
	public static final int res7f0f0183 = 2131689859;
	public static final int res7f0f020a = 2131689994;
	public static final int res7f0f0270 = 2131690096;
	public static final int res7f0f02d5 = 2131690197;
	public static final int res7f0f035f = 2131690335;
	public static final int res7f0f03b6 = 2131690422;
	
	public static final int res7f0f0055 = 2131689557;
	public static final int res7f0f010b = 2131689739;
	public static final int res7f0f0184 = 2131689860;
	public static final int res7f0f020b = 2131689995;
	public static final int res7f0f0271 = 2131690097;
	public static final int res7f0f02d7 = 2131690199;
	public static final int res7f0f0360 = 2131690336;
	public static final int res7f0f03bb = 2131690427;
	
	public static final int res7f0f0056 = 2131689558;
	public static final int res7f0f010c = 2131689740;
	public static final int res7f0f0185 = 2131689861;
	public static final int res7f0f020c = 2131689996;
	public static final int res7f0f0272 = 2131690098;
	public static final int res7f0f02d9 = 2131690201;
	public static final int res7f0f0361 = 2131690337;
	/**
	 * This is the highest id in the class: 0x3bf is 959, so 2131689472 + 959 = 2131690431.
	 */
	public static final int res7f0f03bf = 2131690431;
	
	/**
	 * From this block on, groups hold seven constants instead of eight. Group size has no meaning
	 * beyond layout.
	 */
	public static final int res7f0f0057 = 2131689559;
	public static final int res7f0f010d = 2131689741;
	public static final int res7f0f0186 = 2131689862;
	public static final int res7f0f020d = 2131689997;
	public static final int res7f0f0273 = 2131690099;
	public static final int res7f0f02e0 = 2131690208;
	public static final int res7f0f0362 = 2131690338;
	
	public static final int res7f0f005a = 2131689562;
	public static final int res7f0f010e = 2131689742;
	public static final int res7f0f0188 = 2131689864;
	public static final int res7f0f020e = 2131689998;
	public static final int res7f0f0275 = 2131690101;
	public static final int res7f0f02e2 = 2131690210;
	public static final int res7f0f0363 = 2131690339;
	
	public static final int res7f0f005b = 2131689563;
	public static final int res7f0f010f = 2131689743;
	public static final int res7f0f0189 = 2131689865;
	public static final int res7f0f020f = 2131689999;
	public static final int res7f0f0276 = 2131690102;
	public static final int res7f0f02e3 = 2131690211;
	public static final int res7f0f0364 = 2131690340;
	
	public static final int res7f0f005f = 2131689567;
	public static final int res7f0f0110 = 2131689744;
	public static final int res7f0f018a = 2131689866;
	public static final int res7f0f0210 = 2131690000;
	public static final int res7f0f0277 = 2131690103;
	public static final int res7f0f02eb = 2131690219;
	public static final int res7f0f0365 = 2131690341;
	
	public static final int res7f0f0061 = 2131689569;
	public static final int res7f0f0111 = 2131689745;
	public static final int res7f0f018b = 2131689867;
	public static final int res7f0f0211 = 2131690001;
	public static final int res7f0f0278 = 2131690104;
	public static final int res7f0f02f8 = 2131690232;
	public static final int res7f0f0366 = 2131690342;
	
	public static final int res7f0f0062 = 2131689570;
	public static final int res7f0f0112 = 2131689746;
	public static final int res7f0f018c = 2131689868;
	public static final int res7f0f0212 = 2131690002;
	public static final int res7f0f027c = 2131690108;
	public static final int res7f0f02fa = 2131690234;
	public static final int res7f0f0367 = 2131690343;
	
	public static final int res7f0f0067 = 2131689575;
	public static final int res7f0f0113 = 2131689747;
	public static final int res7f0f018d = 2131689869;
	public static final int res7f0f0213 = 2131690003;
	public static final int res7f0f027f = 2131690111;
	public static final int res7f0f02fb = 2131690235;
	public static final int res7f0f0368 = 2131690344;
	
	public static final int res7f0f0068 = 2131689576;
	public static final int res7f0f0114 = 2131689748;
	public static final int res7f0f018e = 2131689870;
	public static final int res7f0f0214 = 2131690004;
	public static final int res7f0f0280 = 2131690112;
	public static final int res7f0f02fc = 2131690236;
	public static final int res7f0f0369 = 2131690345;
	
	public static final int res7f0f0069 = 2131689577;
	public static final int res7f0f0115 = 2131689749;
	public static final int res7f0f018f = 2131689871;
	public static final int res7f0f0215 = 2131690005;
	public static final int res7f0f0281 = 2131690113;
	public static final int res7f0f02fd = 2131690237;
	public static final int res7f0f036b = 2131690347;
	
	public static final int res7f0f006b = 2131689579;
	public static final int res7f0f0116 = 2131689750;
	public static final int res7f0f0190 = 2131689872;
	public static final int res7f0f0216 = 2131690006;
	public static final int res7f0f0282 = 2131690114;
	public static final int res7f0f02fe = 2131690238;
	public static final int res7f0f036c = 2131690348;
	
	public static final int res7f0f006d = 2131689581;
	public static final int res7f0f0117 = 2131689751;
	public static final int res7f0f0191 = 2131689873;
	public static final int res7f0f0217 = 2131690007;
	public static final int res7f0f0283 = 2131690115;
	public static final int res7f0f02ff = 2131690239;
	public static final int res7f0f036d = 2131690349;
	
	public static final int res7f0f0070 = 2131689584;
	public static final int res7f0f0118 = 2131689752;
	public static final int res7f0f0192 = 2131689874;
	public static final int res7f0f0219 = 2131690009;
	public static final int res7f0f0284 = 2131690116;
	public static final int res7f0f0300 = 2131690240;
	public static final int res7f0f0370 = 2131690352;
	
	public static final int res7f0f0071 = 2131689585;
	public static final int res7f0f0119 = 2131689753;
	public static final int res7f0f0193 = 2131689875;
	public static final int res7f0f021a = 2131690010;
	public static final int res7f0f0285 = 2131690117;
	public static final int res7f0f0301 = 2131690241;
	public static final int res7f0f0371 = 2131690353;
	
	public static final int res7f0f0072 = 2131689586;
	public static final int res7f0f011c = 2131689756;
	public static final int res7f0f0194 = 2131689876;
	public static final int res7f0f021b = 2131690011;
	public static final int res7f0f0286 = 2131690118;
	public static final int res7f0f0302 = 2131690242;
	public static final int res7f0f0373 = 2131690355;
	
	/**
	 * This is the lowest id in the class: 0x1e is 30, so 2131689472 + 30 = 2131689502. Every value
	 * here shares the upper half 0x7f0f and stays below 2^31, so all of them are positive ints.
	 */
	public static final int res7f0f001e = 2131689502;
	public static final int res7f0f0074 = 2131689588;
	public static final int res7f0f011d = 2131689757;
	public static final int res7f0f0195 = 2131689877;
	public static final int res7f0f021c = 2131690012;
	public static final int res7f0f0287 = 2131690119;
	public static final int res7f0f0303 = 2131690243;
	public static final int res7f0f0374 = 2131690356;
	
	public static final int res7f0f001f = 2131689503;
	public static final int res7f0f0075 = 2131689589;
	public static final int res7f0f011f = 2131689759;
	public static final int res7f0f0196 = 2131689878;
	public static final int res7f0f021d = 2131690013;
	public static final int res7f0f0288 = 2131690120;
	public static final int res7f0f0304 = 2131690244;
	public static final int res7f0f0375 = 2131690357;
	
	public static final int res7f0f0022 = 2131689506;
	public static final int res7f0f0076 = 2131689590;
	public static final int res7f0f0123 = 2131689763;
	public static final int res7f0f0197 = 2131689879;
	public static final int res7f0f021e = 2131690014;
	public static final int res7f0f0289 = 2131690121;
	public static final int res7f0f0305 = 2131690245;
	public static final int res7f0f0376 = 2131690358;
	
	public static final int res7f0f0023 = 2131689507;
	public static final int res7f0f0079 = 2131689593;
	public static final int res7f0f0124 = 2131689764;
	public static final int res7f0f0198 = 2131689880;
	public static final int res7f0f0224 = 2131690020;
	public static final int res7f0f028a = 2131690122;
	public static final int res7f0f0306 = 2131690246;
	public static final int res7f0f0377 = 2131690359;
	
	public static final int res7f0f0024 = 2131689508;
	public static final int res7f0f007a = 2131689594;
	public static final int res7f0f012a = 2131689770;
	public static final int res7f0f0199 = 2131689881;
	public static final int res7f0f0228 = 2131690024;
	public static final int res7f0f028b = 2131690123;
	public static final int res7f0f0307 = 2131690247;
	public static final int res7f0f037b = 2131690363;
	
	public static final int res7f0f0025 = 2131689509;
	public static final int res7f0f007b = 2131689595;
	public static final int res7f0f012b = 2131689771;
	public static final int res7f0f019b = 2131689883;
	public static final int res7f0f0229 = 2131690025;
	public static final int res7f0f028c = 2131690124;
	public static final int res7f0f0308 = 2131690248;
	public static final int res7f0f037c = 2131690364;
	
	public static final int res7f0f0026 = 2131689510;
	public static final int res7f0f0092 = 2131689618;
	public static final int res7f0f012f = 2131689775;
	public static final int res7f0f01a2 = 2131689890;
	public static final int res7f0f022a = 2131690026;
	public static final int res7f0f028d = 2131690125;
	public static final int res7f0f0309 = 2131690249;
	public static final int res7f0f037d = 2131690365;
	
	public static final int res7f0f0029 = 2131689513;
	public static final int res7f0f0093 = 2131689619;
	public static final int res7f0f0132 = 2131689778;
	public static final int res7f0f01a4 = 2131689892;
	public static final int res7f0f022b = 2131690027;
	public static final int res7f0f028e = 2131690126;
	public static final int res7f0f030a = 2131690250;
	public static final int res7f0f037e = 2131690366;
	
	public static final int res7f0f002a = 2131689514;
	public static final int res7f0f0095 = 2131689621;
	public static final int res7f0f0135 = 2131689781;
	public static final int res7f0f01a8 = 2131689896;
	public static final int res7f0f022d = 2131690029;
	public static final int res7f0f028f = 2131690127;
	public static final int res7f0f030b = 2131690251;
	public static final int res7f0f0390 = 2131690384;
	
	public static final int res7f0f002b = 2131689515;
	public static final int res7f0f0096 = 2131689622;
	public static final int res7f0f013a = 2131689786;
	public static final int res7f0f01a9 = 2131689897;
	public static final int res7f0f022e = 2131690030;
	public static final int res7f0f0290 = 2131690128;
	public static final int res7f0f030c = 2131690252;
	public static final int res7f0f0391 = 2131690385;
	
	public static final int res7f0f002c = 2131689516;
	public static final int res7f0f0098 = 2131689624;
	public static final int res7f0f013f = 2131689791;
	public static final int res7f0f01ac = 2131689900;
	public static final int res7f0f022f = 2131690031;
	public static final int res7f0f029a = 2131690138;
	public static final int res7f0f030d = 2131690253;
	public static final int res7f0f0392 = 2131690386;
	
	public static final int res7f0f002f = 2131689519;
	public static final int res7f0f0099 = 2131689625;
	public static final int res7f0f0140 = 2131689792;
	public static final int res7f0f01ad = 2131689901;
	public static final int res7f0f0230 = 2131690032;
	public static final int res7f0f029b = 2131690139;
	public static final int res7f0f030e = 2131690254;
	public static final int res7f0f0394 = 2131690388;
	
	public static final int res7f0f0030 = 2131689520;
	public static final int res7f0f009b = 2131689627;
	public static final int res7f0f0141 = 2131689793;
	public static final int res7f0f01b0 = 2131689904;
	public static final int res7f0f0231 = 2131690033;
	public static final int res7f0f029c = 2131690140;
	public static final int res7f0f030f = 2131690255;
	public static final int res7f0f0395 = 2131690389;
	
	public static final int res7f0f0031 = 2131689521;
	public static final int res7f0f009c = 2131689628;
	public static final int res7f0f0146 = 2131689798;
	public static final int res7f0f01b1 = 2131689905;
	public static final int res7f0f0233 = 2131690035;
	public static final int res7f0f029d = 2131690141;
	public static final int res7f0f031f = 2131690271;
	public static final int res7f0f0396 = 2131690390;
	
	public static final int res7f0f0033 = 2131689523;
	public static final int res7f0f00a9 = 2131689641;
	public static final int res7f0f0147 = 2131689799;
	public static final int res7f0f01b3 = 2131689907;
	public static final int res7f0f0234 = 2131690036;
	public static final int res7f0f029f = 2131690143;
	public static final int res7f0f0320 = 2131690272;
	public static final int res7f0f0398 = 2131690392;
	
	public static final int res7f0f0035 = 2131689525;
	public static final int res7f0f00ba = 2131689658;
	public static final int res7f0f0152 = 2131689810;
	public static final int res7f0f01b4 = 2131689908;
	public static final int res7f0f0236 = 2131690038;
	public static final int res7f0f02a0 = 2131690144;
	public static final int res7f0f0321 = 2131690273;
	public static final int res7f0f0399 = 2131690393;
	
	public static final int res7f0f0038 = 2131689528;
	public static final int res7f0f00d2 = 2131689682;
	public static final int res7f0f0155 = 2131689813;
	public static final int res7f0f01b8 = 2131689912;
	public static final int res7f0f0237 = 2131690039;
	public static final int res7f0f02a1 = 2131690145;
	public static final int res7f0f0322 = 2131690274;
	public static final int res7f0f039a = 2131690394;
	
	public static final int res7f0f0039 = 2131689529;
	public static final int res7f0f00da = 2131689690;
	public static final int res7f0f015c = 2131689820;
	public static final int res7f0f01d1 = 2131689937;
	public static final int res7f0f0238 = 2131690040;
	public static final int res7f0f02a2 = 2131690146;
	public static final int res7f0f0323 = 2131690275;
	public static final int res7f0f039b = 2131690395;
	
	public static final int res7f0f003a = 2131689530;
	public static final int res7f0f00db = 2131689691;
	public static final int res7f0f0166 = 2131689830;
	public static final int res7f0f01d9 = 2131689945;
	public static final int res7f0f0239 = 2131690041;
	public static final int res7f0f02a3 = 2131690147;
	public static final int res7f0f0324 = 2131690276;
	public static final int res7f0f039c = 2131690396;
	
	public static final int res7f0f003b = 2131689531;
	public static final int res7f0f00dd = 2131689693;
	public static final int res7f0f0167 = 2131689831;
	public static final int res7f0f01e6 = 2131689958;
	public static final int res7f0f024d = 2131690061;
	public static final int res7f0f02a4 = 2131690148;
	public static final int res7f0f0329 = 2131690281;
	public static final int res7f0f039d = 2131690397;
	
	public static final int res7f0f003c = 2131689532;
	public static final int res7f0f00e6 = 2131689702;
	public static final int res7f0f0168 = 2131689832;
	public static final int res7f0f01e7 = 2131689959;
	public static final int res7f0f025c = 2131690076;
	public static final int res7f0f02a5 = 2131690149;
	public static final int res7f0f032a = 2131690282;
	public static final int res7f0f03a3 = 2131690403;
	
	public static final int res7f0f003e = 2131689534;
	public static final int res7f0f00e7 = 2131689703;
	public static final int res7f0f0169 = 2131689833;
	public static final int res7f0f01e8 = 2131689960;
	public static final int res7f0f025d = 2131690077;
	public static final int res7f0f02a6 = 2131690150;
	public static final int res7f0f033e = 2131690302;
	public static final int res7f0f03a6 = 2131690406;
	
	public static final int res7f0f003f = 2131689535;
	public static final int res7f0f00e8 = 2131689704;
	public static final int res7f0f016c = 2131689836;
	public static final int res7f0f01e9 = 2131689961;
	public static final int res7f0f025e = 2131690078;
	public static final int res7f0f02a7 = 2131690151;
	public static final int res7f0f033f = 2131690303;
	public static final int res7f0f03a8 = 2131690408;
	
	public static final int res7f0f0042 = 2131689538;
	public static final int res7f0f00ea = 2131689706;
	public static final int res7f0f016d = 2131689837;
	public static final int res7f0f01ea = 2131689962;
	public static final int res7f0f0260 = 2131690080;
	public static final int res7f0f02a8 = 2131690152;
	public static final int res7f0f0340 = 2131690304;
	public static final int res7f0f03a9 = 2131690409;
	
	public static final int res7f0f0043 = 2131689539;
	public static final int res7f0f00eb = 2131689707;
	public static final int res7f0f016e = 2131689838;
	public static final int res7f0f01eb = 2131689963;
	public static final int res7f0f0261 = 2131690081;
	public static final int res7f0f02b1 = 2131690161;
	public static final int res7f0f0344 = 2131690308;
	public static final int res7f0f03aa = 2131690410;
	
	public static final int res7f0f0044 = 2131689540;
	public static final int res7f0f00ec = 2131689708;
	public static final int res7f0f0172 = 2131689842;
	public static final int res7f0f01ec = 2131689964;
	public static final int res7f0f0263 = 2131690083;
	public static final int res7f0f02b2 = 2131690162;
	public static final int res7f0f0347 = 2131690311;
	public static final int res7f0f03ab = 2131690411;
	
    public static final int empty_map_title = R.string.empty_map_title;
    public static final int image_save_failed = R.string.image_save_failed;
    public static final int image_too_small = R.string.image_too_small;
    public static final int import_root_title = R.string.import_root_title;
    public static final int invalidDocument = R.string.invalidDocument;
    public static final int link_label = R.string.link_label;
    public static final int noPasteTarget = R.string.noPasteTarget;
    public static final int noTopicSelected = R.string.noTopicSelected;
    public static final int paste_text_undo = R.string.paste_text_undo;
    public static final int unsupported_file_type = R.string.unsupported_file_type;
    public static final int untitled_map_title = R.string.untitled_map_title;
    public static final int xml_parse_error = R.string.xml_parse_error;
    public static final int cannotMoveNodes = R.string.cannotMoveNodes;
    public static final int centralTopic = R.string.centralTopic;
    public static final int clipboardLabel = R.string.clipboardLabel;
    public static final int emptyTitle = R.string.emptyTitle;
    public static final int featureRestricted = R.string.featureRestricted;
    public static final int featureRestrictedHint = R.string.featureRestrictedHint;
    public static final int groupNeedsNode = R.string.groupNeedsNode;
    public static final int text_width_not_applied = R.string.text_width_not_applied;
    public static final int undoAddNode = R.string.undoAddNode;
    public static final int undoAddRootNode = R.string.undoAddRootNode;
    public static final int undoApplyStyle = R.string.undoApplyStyle;
    public static final int undoArrange = R.string.undoArrange;
    public static final int undoAutoSize = R.string.undoAutoSize;
    public static final int undoChangeStyle = R.string.undoChangeStyle;
    public static final int undoCheckbox = R.string.undoCheckbox;
    public static final int undoCollapse = R.string.undoCollapse;
    public static final int undoCrossLink = R.string.undoCrossLink;
    public static final int undoDelete = R.string.undoDelete;
    public static final int undoDisplayOption = R.string.undoDisplayOption;
    public static final int undoEditGroup = R.string.undoEditGroup;
    public static final int undoEditNode = R.string.undoEditNode;
    public static final int undoEditText = R.string.undoEditText;
    public static final int undoExpand = R.string.undoExpand;
    public static final int undoFormat = R.string.undoFormat;
    public static final int undoFreeAspect = R.string.undoFreeAspect;
    public static final int undoHideNodes = R.string.undoHideNodes;
    public static final int undoKeepAspect = R.string.undoKeepAspect;
    public static final int undoMirror = R.string.undoMirror;
    public static final int undoMoveItems = R.string.undoMoveItems;
    public static final int undoMoveNode = R.string.undoMoveNode;
    public static final int undoPaste = R.string.undoPaste;
    public static final int undoRenameMap = R.string.undoRenameMap;
    public static final int undoResize = R.string.undoResize;
    public static final int undoSetIcon = R.string.undoSetIcon;
    public static final int undoSetMainNode = R.string.undoSetMainNode;
    public static final int undoSetNote = R.string.undoSetNote;
    public static final int undoShowNodes = R.string.undoShowNodes;
    public static final int undoToggleDone = R.string.undoToggleDone;
    public static final int undoToggleFlag = R.string.undoToggleFlag;
    public static final int undoToggleLinkOption = R.string.undoToggleLinkOption;
    public static final int undo_node_size = R.string.undo_node_size;
    public static final int undo_rotate_branch = R.string.undo_rotate_branch;
    public static final int undo_text_width = R.string.undo_text_width;
    public static final int untitledMap = R.string.untitledMap;
    public static final int no_topics_selected = R.string.no_topics_selected;
    public static final int msg_import_results = R.string.msg_import_results;
    public static final int import_status_format = R.string.import_status_format;
    public static final int EditImageCustom = R.string.EditImageCustom;
    public static final int EditImageExtraLarge = R.string.EditImageExtraLarge;
    public static final int EditImageLarge = R.string.EditImageLarge;
    public static final int EditImageMedium = R.string.EditImageMedium;
    public static final int EditImageNormal = R.string.EditImageNormal;
    public static final int EditImageNormalLarge = R.string.EditImageNormalLarge;
    public static final int EditImageOriginal = R.string.EditImageOriginal;
    public static final int EditImageSmall = R.string.EditImageSmall;
    public static final int EditImageTiny = R.string.EditImageTiny;
    public static final int copy_all = R.string.copy_all;
    public static final int cut_all = R.string.cut_all;
    public static final int delete_all = R.string.delete_all;
    public static final int documentConflict = R.string.documentConflict;
    public static final int documentNotAvailable = R.string.documentNotAvailable;
    public static final int documentReloaded = R.string.documentReloaded;
    public static final int folder_recycler = R.string.folder_recycler;
    public static final int folder_root = R.string.folder_root;
    public static final int importing_title = R.string.importing_title;
    public static final int item_new_document = R.string.item_new_document;
    public static final int msg_import_truncated_shapes = R.string.msg_import_truncated_shapes;
    public static final int msg_transfer_in_progress = R.string.msg_transfer_in_progress;
    public static final int noDocumentToReopen = R.string.noDocumentToReopen;
    public static final int paste_all = R.string.paste_all;
    public static final int pro_app_not_installed = R.string.pro_app_not_installed;
    public static final int pro_import_failed = R.string.pro_import_failed;
    public static final int restoring_folders = R.string.restoring_folders;
    public static final int sample_add_cross_link = R.string.sample_add_cross_link;
    public static final int sample_add_icon = R.string.sample_add_icon;
    public static final int sample_add_images = R.string.sample_add_images;
    public static final int sample_add_navigation_link = R.string.sample_add_navigation_link;
    public static final int sample_adding_topics = R.string.sample_adding_topics;
    public static final int sample_adjust_line_breaks = R.string.sample_adjust_line_breaks;
    public static final int sample_auto_arrange = R.string.sample_auto_arrange;
    public static final int sample_auto_sync_across_devices = R.string.sample_auto_sync_across_devices;
    public static final int sample_click_to_open = R.string.sample_click_to_open;
    public static final int sample_click_to_select = R.string.sample_click_to_select;
    public static final int sample_clouds = R.string.sample_clouds;
    public static final int sample_customize_topics_and_lines = R.string.sample_customize_topics_and_lines;
    public static final int sample_double_click_edits_text = R.string.sample_double_click_edits_text;
    public static final int sample_drag_adds_child_topic = R.string.sample_drag_adds_child_topic;
    public static final int sample_drag_adds_cross_link = R.string.sample_drag_adds_cross_link;
    public static final int sample_drag_adds_sibling_topic = R.string.sample_drag_adds_sibling_topic;
    public static final int sample_editing_text = R.string.sample_editing_text;
    public static final int sample_free_form = R.string.sample_free_form;
    public static final int sample_layout = R.string.sample_layout;
    public static final int sample_local = R.string.sample_local;
    public static final int sample_long_press_selects_branch = R.string.sample_long_press_selects_branch;
    public static final int sample_more_features_on_website = R.string.sample_more_features_on_website;
    public static final int sample_pro_edition_only = R.string.sample_pro_edition_only;
    public static final int sample_saving_mind_maps = R.string.sample_saving_mind_maps;
    public static final int sample_select_style_sheet = R.string.sample_select_style_sheet;
    public static final int sample_selecting = R.string.sample_selecting;
    public static final int sample_stored_on_device_only = R.string.sample_stored_on_device_only;
    public static final int sample_style = R.string.sample_style;
    public static final int sample_topic_toolbar = R.string.sample_topic_toolbar;
    public static final int sample_welcome = R.string.sample_welcome;
    public static final int sample_what_is_mind_mapping = R.string.sample_what_is_mind_mapping;
    public static final int sample_word_wrap_tool = R.string.sample_word_wrap_tool;
    public static final int set_bold = R.string.set_bold;
    public static final int set_italic = R.string.set_italic;
    public static final int share_chooser_title = R.string.share_chooser_title;
    public static final int storage_unavailable = R.string.storage_unavailable;
    public static final int transfer_error_title = R.string.transfer_error_title;
    public static final int transfer_export_failed = R.string.transfer_export_failed;
    public static final int transfer_free_export_failed = R.string.transfer_free_export_failed;
    public static final int transfer_free_no_maps = R.string.transfer_free_no_maps;
    public static final int transfer_no_maps = R.string.transfer_no_maps;
    public static final int unable_to_open_uri = R.string.unable_to_open_uri;
    public static final int untitled_document = R.string.untitled_document;
    public static final int storage_local = R.string.storage_local;
    public static final int theme_name_aqua_levels = R.string.theme_name_aqua_levels;
    public static final int blue_steel_style_name = R.string.blue_steel_style_name;
    public static final int bright_palette_style_name = R.string.bright_palette_style_name;
    public static final int stylename_colored_circles = R.string.stylename_colored_circles;
    public static final int colors_on_black_palette = R.string.colors_on_black_palette;
    public static final int style_compact_gray_scale = R.string.style_compact_gray_scale;
    public static final int style_gray_scale = R.string.style_gray_scale;
    public static final int system_style_natural_material_colors_dark = R.string.system_style_natural_material_colors_dark;
    public static final int style_natural_gray_scale = R.string.style_natural_gray_scale;
    public static final int natural_material_colors_style = R.string.natural_material_colors_style;
    public static final int softPaletteLeftRightTitle = R.string.softPaletteLeftRightTitle;
    public static final int softPaletteTitle = R.string.softPaletteTitle;
    public static final int style_spring_levels = R.string.style_spring_levels;
    public static final int basic_chart_title = R.string.basic_chart_title;
    public static final int pastel_style_name = R.string.pastel_style_name;
    public static final int style_builtin_exists = R.string.style_builtin_exists;
    public static final int style_already_exists = R.string.style_already_exists;
    public static final int style_updated = R.string.style_updated;
    public static final int style_imported = R.string.style_imported;
    public static final int styleExistsError = R.string.styleExistsError;
    public static final int shareStylesTitle = R.string.shareStylesTitle;
    public static final int y0 = R.string.y0;
    public static final int connectionSettingsTitle = R.string.connectionSettingsTitle;
    public static final int connectionSettingsSubtitle = R.string.connectionSettingsSubtitle;
    public static final int Automatic = R.string.Automatic;
    public static final int ColorNameBlue = R.string.ColorNameBlue;
    public static final int ColorNameBlueDark = R.string.ColorNameBlueDark;
    public static final int ColorNameCyan = R.string.ColorNameCyan;
    public static final int ColorNameGreen = R.string.ColorNameGreen;
    public static final int ColorNameMagenta = R.string.ColorNameMagenta;
    public static final int ColorNameOrange = R.string.ColorNameOrange;
    public static final int ColorNamePink = R.string.ColorNamePink;
    public static final int ColorNamePurple = R.string.ColorNamePurple;
    public static final int ColorNameRed = R.string.ColorNameRed;
    public static final int ColorNameYellow = R.string.ColorNameYellow;
    public static final int FontOpenDysThin = R.string.FontOpenDysThin;
    public static final int FontOpenDyslexic = R.string.FontOpenDyslexic;
    public static final int IndexMarkArrow = R.string.IndexMarkArrow;
    public static final int IndexMarkArrowDown = R.string.IndexMarkArrowDown;
    public static final int IndexMarkArrowUp = R.string.IndexMarkArrowUp;
    public static final int IndexMarkCheck = R.string.IndexMarkCheck;
    public static final int IndexMarkCircle = R.string.IndexMarkCircle;
    public static final int IndexMarkDiamond = R.string.IndexMarkDiamond;
    public static final int IndexMarkDone = R.string.IndexMarkDone;
    public static final int IndexMarkExcl = R.string.IndexMarkExcl;
    public static final int IndexMarkX = R.string.IndexMarkX;
    public static final int LayoutTypeFreeFormHint = R.string.LayoutTypeFreeFormHint;
    public static final int LayoutTypeHorizontalTreeHint = R.string.LayoutTypeHorizontalTreeHint;
    public static final int LayoutTypeHorizontalTreeLinearHint = R.string.LayoutTypeHorizontalTreeLinearHint;
    public static final int LayoutTypeListHint = R.string.LayoutTypeListHint;
    public static final int LayoutTypeMatrixHint = R.string.LayoutTypeMatrixHint;
    public static final int LayoutTypeOwnerHint = R.string.LayoutTypeOwnerHint;
    public static final int LayoutTypeRadialHint = R.string.LayoutTypeRadialHint;
    public static final int LayoutTypeTopDownTreeHint = R.string.LayoutTypeTopDownTreeHint;
    public static final int LayoutTypeVerticalHint = R.string.LayoutTypeVerticalHint;
    public static final int NoteIconNoteDisabled = R.string.NoteIconNoteDisabled;
    public static final int NoteIconPageBelow = R.string.NoteIconPageBelow;
    public static final int NoteIconPageInside = R.string.NoteIconPageInside;
    public static final int NoteModeBelow = R.string.NoteModeBelow;
    public static final int NoteModeDisabled = R.string.NoteModeDisabled;
    public static final int NoteModeInside = R.string.NoteModeInside;
    public static final int PlacementAlternating = R.string.PlacementAlternating;
    public static final int PlacementAlternatingCompact = R.string.PlacementAlternatingCompact;
    public static final int PlacementAutomatic = R.string.PlacementAutomatic;
    public static final int PlacementAutomaticCw = R.string.PlacementAutomaticCw;
    public static final int PlacementBottom = R.string.PlacementBottom;
    public static final int PlacementCompact = R.string.PlacementCompact;
    public static final int PlacementEqualAngles = R.string.PlacementEqualAngles;
    public static final int PlacementLeft = R.string.PlacementLeft;
    public static final int PlacementLeftToRight = R.string.PlacementLeftToRight;
    public static final int PlacementManual = R.string.PlacementManual;
    public static final int PlacementRight = R.string.PlacementRight;
    public static final int PlacementRightToLeft = R.string.PlacementRightToLeft;
    public static final int PlacementTop = R.string.PlacementTop;
    public static final int ShapeCircle = R.string.ShapeCircle;
    public static final int ShapeEllipse = R.string.ShapeEllipse;
    public static final int ShapeHalfRound = R.string.ShapeHalfRound;
    public static final int ShapeNone = R.string.ShapeNone;
    public static final int ShapeRoundRect = R.string.ShapeRoundRect;
    public static final int ShapeRoundSquare = R.string.ShapeRoundSquare;
    public static final int SpacingCompact = R.string.SpacingCompact;
    public static final int SpacingCustom = R.string.SpacingCustom;
    public static final int SpacingNormal = R.string.SpacingNormal;
    public static final int SpacingNormalHint = R.string.SpacingNormalHint;
    public static final int SpacingWide = R.string.SpacingWide;
    public static final int SpacingWideHint = R.string.SpacingWideHint;
    public static final int ThemeIconCompact = R.string.ThemeIconCompact;
    public static final int ThemeIconMainHollow = R.string.ThemeIconMainHollow;
    public static final int ThemeIconRounded = R.string.ThemeIconRounded;
    public static final int ThemeIconSquare = R.string.ThemeIconSquare;
    public static final int ThemeIconSquareHollow = R.string.ThemeIconSquareHollow;
    public static final int ThemeIconSub2Circle = R.string.ThemeIconSub2Circle;
    public static final int ThemeIconSub2Square = R.string.ThemeIconSub2Square;
    public static final int generalItemTitle = R.string.generalItemTitle;
    public static final int editItemTitle = R.string.editItemTitle;
    public static final int leafItemTitle = R.string.leafItemTitle;
    public static final int leafExtraItemTitle = R.string.leafExtraItemTitle;
    public static final int optionalItemTitle = R.string.optionalItemTitle;
    public static final int link_command_title = R.string.link_command_title;
    public static final int link_command_2_title = R.string.link_command_2_title;
    public static final int shape_command_title = R.string.shape_command_title;
    public static final int shape_command_2_title = R.string.shape_command_2_title;
    public static final int shape_command_3_title = R.string.shape_command_3_title;
    public static final int shape_command_4_title = R.string.shape_command_4_title;
    public static final int shape_command_5_title = R.string.shape_command_5_title;
    public static final int crop_command_title = R.string.crop_command_title;
    public static final int crop_command_2_title = R.string.crop_command_2_title;
    public static final int crop_command_3_title = R.string.crop_command_3_title;
    public static final int size_command_title = R.string.size_command_title;
    public static final int size_command_2_title = R.string.size_command_2_title;
    public static final int size_menu_title = R.string.size_menu_title;
    public static final int edit_command_title = R.string.edit_command_title;
    public static final int edit_command_2_title = R.string.edit_command_2_title;
    public static final int edit_command_3_title = R.string.edit_command_3_title;
    public static final int edit_command_4_title = R.string.edit_command_4_title;
    public static final int edit_command_5_title = R.string.edit_command_5_title;
    public static final int edit_command_6_title = R.string.edit_command_6_title;
    public static final int edit_command_7_title = R.string.edit_command_7_title;
    public static final int arrange_command_title = R.string.arrange_command_title;
    public static final int arrange_command_2_title = R.string.arrange_command_2_title;
    public static final int arrange_command_3_title = R.string.arrange_command_3_title;
    public static final int image_command_title = R.string.image_command_title;
    public static final int move_to_next_title = R.string.move_to_next_title;
    public static final int move_to_previous_title = R.string.move_to_previous_title;
    public static final int full_size_off_title = R.string.full_size_off_title;
    public static final int full_size_on_title = R.string.full_size_on_title;
    public static final int image_command_2_title = R.string.image_command_2_title;
    public static final int image_command_3_title = R.string.image_command_3_title;
    public static final int Open = R.string.Open;
    public static final int DeleteLayer = R.string.DeleteLayer;
    public static final int ZOrderMoveUpHint = R.string.ZOrderMoveUpHint;
    public static final int ZOrderMoveDownHint = R.string.ZOrderMoveDownHint;
    public static final int v = R.string.v;
    public static final int h6 = R.string.h6;
    public static final int A6 = R.string.A6;
    public static final int b0 = R.string.b0;
    public static final int l6 = R.string.l6;
    public static final int m6 = R.string.m6;
    public static final int q = R.string.q;
    public static final int N = R.string.N;
    public static final int S = R.string.S;
    public static final int X = R.string.X;
    public static final int W = R.string.W;
    public static final int G = R.string.G;
    public static final int B3 = R.string.B3;
    public static final int Q0 = R.string.Q0;
    public static final int b = R.string.b;
    public static final int s0 = R.string.s0;
    public static final int w6 = R.string.w6;
    public static final int x1 = R.string.x1;
    public static final int X0 = R.string.X0;
    public static final int V0 = R.string.V0;
    public static final int W0 = R.string.W0;
    public static final int Y0 = R.string.Y0;
    public static final int v3 = R.string.v3;
    public static final int w3 = R.string.w3;
    public static final int L0 = R.string.L0;
    public static final int C3 = R.string.C3;
    public static final int i2 = R.string.i2;
}
