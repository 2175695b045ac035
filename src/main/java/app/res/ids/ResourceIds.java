package app.res.ids;

/**
 * <p>
 * Resource identifiers.
 * </p>
 */
public final class ResourceIds {

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A00B6 = 2131361974;

	/**
	 * Each name ends with its value in hexadecimal. For example, 0x7F0A01CB = 2131362251, so a
	 * changed value needs a matching name. These are compile-time constants that javac copies into
	 * classes using them, so such classes must be recompiled after a change.
	 */
	public static final int ID_7F0A01CB = 2131362251;

	/**
	 * 0x7F0A0347 = 0x7F0A0000 (2131361792) + 0x347 (839) = 2131362631. The same sum checks any
	 * entry.
	 */
	public static final int ID_7F0A0347 = 2131362631;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A00B7 = 2131361975;

	public static final int ID_7F0A01EA = 2131362282;

	public static final int ID_7F0A0348 = 2131362632;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A00C9 = 2131361993;

	public static final int ID_7F0A0220 = 2131362336;

	public static final int ID_7F0A0349 = 2131362633;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A00D7 = 2131362007;

	public static final int ID_7F0A0221 = 2131362337;

	public static final int ID_7F0A034A = 2131362634;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A00D8 = 2131362008;

	public static final int ID_7F0A0227 = 2131362343;

	public static final int ID_7F0A034B = 2131362635;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A00D9 = 2131362009;

	public static final int ID_7F0A0228 = 2131362344;

	public static final int ID_7F0A034C = 2131362636;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A00FB = 2131362043;

	public static final int ID_7F0A0229 = 2131362345;

	public static final int ID_7F0A034D = 2131362637;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A0114 = 2131362068;

	public static final int ID_7F0A022A = 2131362346;

	public static final int ID_7F0A034E = 2131362638;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A013A = 2131362106;

	public static final int ID_7F0A025E = 2131362398;

	public static final int ID_7F0A034F = 2131362639;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A013B = 2131362107;

	public static final int ID_7F0A026B = 2131362411;

	public static final int ID_7F0A0350 = 2131362640;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A013C = 2131362108;

	public static final int ID_7F0A0272 = 2131362418;

	public static final int ID_7F0A0351 = 2131362641;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A013D = 2131362109;

	public static final int ID_7F0A0278 = 2131362424;

	public static final int ID_7F0A0352 = 2131362642;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A013E = 2131362110;

	public static final int ID_7F0A027C = 2131362428;

	public static final int ID_7F0A0353 = 2131362643;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A013F = 2131362111;

	public static final int ID_7F0A027D = 2131362429;

	public static final int ID_7F0A0355 = 2131362645;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A0140 = 2131362112;

	public static final int ID_7F0A027E = 2131362430;

	public static final int ID_7F0A0356 = 2131362646;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A0141 = 2131362113;

	public static final int ID_7F0A028C = 2131362444;

	public static final int ID_7F0A0357 = 2131362647;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A0158 = 2131362136;

	public static final int ID_7F0A028D = 2131362445;

	public static final int ID_7F0A0358 = 2131362648;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A0169 = 2131362153;

	public static final int ID_7F0A028E = 2131362446;

	public static final int ID_7F0A0359 = 2131362649;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A016A = 2131362154;

	public static final int ID_7F0A028F = 2131362447;

	public static final int ID_7F0A035A = 2131362650;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A016B = 2131362155;

	public static final int ID_7F0A0290 = 2131362448;

	public static final int ID_7F0A035C = 2131362652;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A016C = 2131362156;

	public static final int ID_7F0A0291 = 2131362449;

	public static final int ID_7F0A035D = 2131362653;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A0198 = 2131362200;

	public static final int ID_7F0A0292 = 2131362450;

	public static final int ID_7F0A0362 = 2131362658;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A0199 = 2131362201;

	public static final int ID_7F0A0293 = 2131362451;

	public static final int ID_7F0A0363 = 2131362659;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A019A = 2131362202;

	public static final int ID_7F0A0298 = 2131362456;

	public static final int ID_7F0A0368 = 2131362664;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A019B = 2131362203;

	public static final int ID_7F0A0299 = 2131362457;

	public static final int ID_7F0A0372 = 2131362674;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A019C = 2131362204;

	public static final int ID_7F0A030C = 2131362572;

	public static final int ID_7F0A0375 = 2131362677;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A0063 = 2131361891;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A019D = 2131362205;

	public static final int ID_7F0A030D = 2131362573;

	public static final int ID_7F0A0376 = 2131362678;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A0064 = 2131361892;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A019E = 2131362206;

	public static final int ID_7F0A030E = 2131362574;

	public static final int ID_7F0A0378 = 2131362680;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A0066 = 2131361894;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A019F = 2131362207;

	public static final int ID_7F0A030F = 2131362575;

	public static final int ID_7F0A037E = 2131362686;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A0067 = 2131361895;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A01A1 = 2131362209;

	public static final int ID_7F0A0310 = 2131362576;

	public static final int ID_7F0A037F = 2131362687;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A008B = 2131361931;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A01A2 = 2131362210;

	public static final int ID_7F0A0312 = 2131362578;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A008C = 2131361932;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A01A3 = 2131362211;

	public static final int ID_7F0A0313 = 2131362579;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A008D = 2131361933;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A01A4 = 2131362212;

	public static final int ID_7F0A0314 = 2131362580;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A008E = 2131361934;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A01A5 = 2131362213;

	public static final int ID_7F0A0315 = 2131362581;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A008F = 2131361935;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A01A7 = 2131362215;

	public static final int ID_7F0A0316 = 2131362582;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A0090 = 2131361936;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A01A8 = 2131362216;

	public static final int ID_7F0A0317 = 2131362583;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A0091 = 2131361937;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A01A9 = 2131362217;

	public static final int ID_7F0A0318 = 2131362584;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A0092 = 2131361938;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A01AA = 2131362218;

	public static final int ID_7F0A0319 = 2131362585;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A0093 = 2131361939;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A01AB = 2131362219;

	public static final int ID_7F0A031A = 2131362586;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A0094 = 2131361940;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A01AE = 2131362222;

	public static final int ID_7F0A031C = 2131362588;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A0096 = 2131361942;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A01AF = 2131362223;

	public static final int ID_7F0A031D = 2131362589;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A0097 = 2131361943;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A01B0 = 2131362224;

	public static final int ID_7F0A031E = 2131362590;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A0098 = 2131361944;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A01B1 = 2131362225;

	public static final int ID_7F0A031F = 2131362591;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A009F = 2131361951;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A01B2 = 2131362226;

	public static final int ID_7F0A032A = 2131362602;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A00A7 = 2131361959;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A01C3 = 2131362243;

	public static final int ID_7F0A032B = 2131362603;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A00A8 = 2131361960;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A01C4 = 2131362244;

	public static final int ID_7F0A033A = 2131362618;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A00A9 = 2131361961;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A01C5 = 2131362245;

	public static final int ID_7F0A033B = 2131362619;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A00AA = 2131361962;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A01C6 = 2131362246;

	public static final int ID_7F0A033E = 2131362622;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A00AB = 2131361963;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A01C7 = 2131362247;

	public static final int ID_7F0A0343 = 2131362627;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A00AF = 2131361967;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A01C8 = 2131362248;

	public static final int ID_7F0A0344 = 2131362628;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A00B1 = 2131361969;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A01C9 = 2131362249;

	public static final int ID_7F0A0345 = 2131362629;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A00B2 = 2131361970;

	/**
	 * <p>
	 * Resource ID.
	 * </p>
	 */
	public static final int ID_7F0A01CA = 2131362250;

	public static final int ID_7F0A0346 = 2131362630;

}
