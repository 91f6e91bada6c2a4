/*
 * Holds fixed integer tables and no behaviour: 381 int constants named INDEX_n, then 143 int
 * arrays named ATTRS_n, all static and final and reached through the class name. The INDEX values
 * run from 0 to 73 and the arrays hold from 0 to 127 ids, so a value k can address an entry of an
 * array only when that array has more than k elements. Nothing in the class ties a given INDEX to
 * a given array, so any pairing is made by the code that reads them. Entries are addressed by
 * position, so inserting, removing or reordering ids in an array moves every later entry, and any
 * position kept for that array has to move with it.
 */
package app.ui.resources;

/** Index constants into styled attribute arrays, followed by the attribute id arrays. */
public abstract class StyleableIds {

	/**
	 * Each INDEX field is a compile-time constant, so the Java compiler copies its value into
	 * every class that reads it. Editing a value here changes nothing in a reader until that
	 * reader is recompiled, and reading one of these fields does not by itself run this class's
	 * initialization. A value of 3 addresses the fourth entry, so it needs an array of at least
	 * four ids; the three-element ATTRS_13 would throw ArrayIndexOutOfBoundsException with it.
	 */
	public static final int INDEX_1 = 3;
	/**
	 * 26 is the last valid position of a 27-element array such as ATTRS_20 or ATTRS_130. With the
	 * 17-element ATTRS_22, whose positions run 0 to 16, the same value would throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int INDEX_2 = 26;
	public static final int INDEX_3 = 2;
	public static final int INDEX_4 = 3;
	/**
	 * 55 needs at least 56 entries. Of the arrays in this class only ATTRS_19 (127), ATTRS_39
	 * (109), ATTRS_40 (90), ATTRS_42 (111), ATTRS_67 (67) and ATTRS_133 (74) are that long, and
	 * the same six are the only candidates for every INDEX value from 55 up to 66.
	 */
	public static final int INDEX_5 = 55;
	public static final int INDEX_6 = 4;
	public static final int INDEX_7 = 27;
	public static final int INDEX_8 = 3;
	/**
	 * Zero, the first position, is the only value that works with a one-element array such as
	 * ATTRS_2 or ATTRS_25, and no value works with the empty ATTRS_4 or ATTRS_14. INDEX_14 and
	 * INDEX_15 also equal 0, but equal numbers say nothing about which array each is read with, so
	 * merging such constants would tie together positions that may have to change separately.
	 */
	public static final int INDEX_9 = 0;
	public static final int INDEX_10 = 4;
	public static final int INDEX_11 = 56;
	public static final int INDEX_12 = 5;
	public static final int INDEX_13 = 28;
	public static final int INDEX_14 = 0;
	public static final int INDEX_15 = 0;
	public static final int INDEX_16 = 1;
	/**
	 * No INDEX value here is negative; a negative position would throw
	 * ArrayIndexOutOfBoundsException on any array, even a long one.
	 */
	public static final int INDEX_17 = 5;
	public static final int INDEX_18 = 57;
	public static final int INDEX_19 = 6;
	public static final int INDEX_20 = 29;
	public static final int INDEX_21 = 1;
	public static final int INDEX_22 = 1;
	public static final int INDEX_23 = 2;
	public static final int INDEX_24 = 6;
	public static final int INDEX_25 = 58;
	public static final int INDEX_26 = 7;
	public static final int INDEX_27 = 30;
	public static final int INDEX_28 = 2;
	public static final int INDEX_29 = 2;
	public static final int INDEX_30 = 7;
	public static final int INDEX_31 = 59;
	public static final int INDEX_32 = 8;
	public static final int INDEX_33 = 31;
	public static final int INDEX_34 = 3;
	public static final int INDEX_35 = 3;
	public static final int INDEX_36 = 0;
	public static final int INDEX_37 = 8;
	/**
	 * 60 addresses the 61st entry. ATTRS_67, with 67 ids, can take it, as can the five longer
	 * arrays; every other array here would throw.
	 */
	public static final int INDEX_38 = 60;
	public static final int INDEX_39 = 0;
	public static final int INDEX_40 = 9;
	public static final int INDEX_41 = 32;
	public static final int INDEX_42 = 4;
	public static final int INDEX_43 = 4;
	public static final int INDEX_44 = 0;
	public static final int INDEX_45 = 1;
	public static final int INDEX_46 = 9;
	public static final int INDEX_47 = 61;
	public static final int INDEX_48 = 1;
	public static final int INDEX_49 = 10;
	public static final int INDEX_50 = 33;
	public static final int INDEX_51 = 5;
	public static final int INDEX_52 = 1;
	public static final int INDEX_53 = 2;
	public static final int INDEX_54 = 10;
	/**
	 * 64 needs at least 65 entries. ATTRS_67 still qualifies with 67, so values from 64 to 66 fit
	 * the same six arrays as 55 does.
	 */
	public static final int INDEX_55 = 64;
	public static final int INDEX_56 = 2;
	public static final int INDEX_57 = 11;
	public static final int INDEX_58 = 34;
	public static final int INDEX_59 = 7;
	public static final int INDEX_60 = 2;
	public static final int INDEX_61 = 3;
	public static final int INDEX_62 = 11;
	public static final int INDEX_63 = 65;
	public static final int INDEX_64 = 3;
	public static final int INDEX_65 = 12;
	public static final int INDEX_66 = 35;
	public static final int INDEX_67 = 8;
	public static final int INDEX_68 = 3;
	public static final int INDEX_69 = 4;
	public static final int INDEX_70 = 12;
	/**
	 * 66 is exactly the last position of the 67-element ATTRS_67. It is the highest value that
	 * array can take, so a reader using it there depends on ATTRS_67 keeping all 67 ids.
	 */
	public static final int INDEX_71 = 66;
	public static final int INDEX_72 = 4;
	public static final int INDEX_73 = 13;
	public static final int INDEX_74 = 36;
	public static final int INDEX_75 = 9;
	public static final int INDEX_76 = 4;
	public static final int INDEX_77 = 5;
	public static final int INDEX_78 = 13;
	/**
	 * 67 is one past the end of ATTRS_67, so from this value up only ATTRS_19, ATTRS_39, ATTRS_40,
	 * ATTRS_42 and ATTRS_133 are long enough.
	 */
	public static final int INDEX_79 = 67;
	public static final int INDEX_80 = 5;
	public static final int INDEX_81 = 14;
	public static final int INDEX_82 = 37;
	public static final int INDEX_83 = 10;
	public static final int INDEX_84 = 5;
	public static final int INDEX_85 = 6;
	public static final int INDEX_86 = 14;
	public static final int INDEX_87 = 68;
	public static final int INDEX_88 = 6;
	public static final int INDEX_89 = 15;
	/**
	 * 39 needs 40 entries. ATTRS_30, with 42, can take it, while the 36-element ATTRS_102, whose
	 * last position is 35, would throw.
	 */
	public static final int INDEX_90 = 39;
	public static final int INDEX_91 = 6;
	public static final int INDEX_92 = 7;
	public static final int INDEX_93 = 15;
	public static final int INDEX_94 = 69;
	public static final int INDEX_95 = 7;
	public static final int INDEX_96 = 16;
	public static final int INDEX_97 = 40;
	public static final int INDEX_98 = 0;
	public static final int INDEX_99 = 7;
	public static final int INDEX_100 = 8;
	public static final int INDEX_101 = 16;
	public static final int INDEX_102 = 70;
	public static final int INDEX_103 = 8;
	public static final int INDEX_104 = 17;
	public static final int INDEX_105 = 41;
	public static final int INDEX_106 = 0;
	public static final int INDEX_107 = 1;
	public static final int INDEX_108 = 8;
	public static final int INDEX_109 = 9;
	public static final int INDEX_110 = 17;
	public static final int INDEX_111 = 71;
	public static final int INDEX_112 = 9;
	public static final int INDEX_113 = 18;
	public static final int INDEX_114 = 1;
	public static final int INDEX_115 = 2;
	public static final int INDEX_116 = 9;
	public static final int INDEX_117 = 10;
	public static final int INDEX_118 = 18;
	public static final int INDEX_119 = 72;
	public static final int INDEX_120 = 10;
	public static final int INDEX_121 = 19;
	public static final int INDEX_122 = 2;
	public static final int INDEX_123 = 3;
	public static final int INDEX_124 = 11;
	public static final int INDEX_125 = 19;
	/**
	 * 73 is the largest INDEX value in the class and needs an array of 74 or more ids. ATTRS_133
	 * has exactly 74, so 73 is its last position; removing any id from it would put this value out
	 * of range there. ATTRS_19 (127), ATTRS_39 (109), ATTRS_40 (90) and ATTRS_42 (111) also reach
	 * it.
	 */
	public static final int INDEX_126 = 73;
	public static final int INDEX_127 = 11;
	public static final int INDEX_128 = 20;
	public static final int INDEX_129 = 4;
	public static final int INDEX_130 = 0;
	public static final int INDEX_131 = 0;
	public static final int INDEX_132 = 12;
	public static final int INDEX_133 = 20;
	public static final int INDEX_134 = 12;
	public static final int INDEX_135 = 21;
	public static final int INDEX_136 = 0;
	public static final int INDEX_137 = 5;
	public static final int INDEX_138 = 1;
	public static final int INDEX_139 = 1;
	public static final int INDEX_140 = 13;
	public static final int INDEX_141 = 21;
	public static final int INDEX_142 = 0;
	public static final int INDEX_143 = 13;
	/**
	 * 23 is the last position of a 24-element array; ATTRS_24 and ATTRS_35 each have exactly 24
	 * ids, so adding an id to either keeps 23 valid but may change which id it lands on.
	 */
	public static final int INDEX_144 = 23;
	public static final int INDEX_145 = 1;
	public static final int INDEX_146 = 6;
	public static final int INDEX_147 = 2;
	public static final int INDEX_148 = 2;
	public static final int INDEX_149 = 14;
	public static final int INDEX_150 = 22;
	public static final int INDEX_151 = 1;
	public static final int INDEX_152 = 14;
	public static final int INDEX_153 = 7;
	public static final int INDEX_154 = 3;
	public static final int INDEX_155 = 3;
	public static final int INDEX_156 = 15;
	public static final int INDEX_157 = 23;
	public static final int INDEX_158 = 2;
	public static final int INDEX_159 = 15;
	public static final int INDEX_160 = 0;
	public static final int INDEX_161 = 0;
	public static final int INDEX_162 = 8;
	public static final int INDEX_163 = 4;
	public static final int INDEX_164 = 4;
	public static final int INDEX_165 = 16;
	public static final int INDEX_166 = 24;
	public static final int INDEX_167 = 16;
	public static final int INDEX_168 = 1;
	public static final int INDEX_169 = 1;
	public static final int INDEX_170 = 9;
	public static final int INDEX_171 = 5;
	public static final int INDEX_172 = 17;
	public static final int INDEX_173 = 25;
	public static final int INDEX_174 = 17;
	public static final int INDEX_175 = 2;
	public static final int INDEX_176 = 2;
	public static final int INDEX_177 = 0;
	public static final int INDEX_178 = 6;
	public static final int INDEX_179 = 18;
	/**
	 * The same number can appear in several constants, as 26 does in INDEX_2 and INDEX_180. A
	 * change made to one of them alone leaves the others as they were, so each has to be checked
	 * on its own.
	 */
	public static final int INDEX_180 = 26;
	public static final int INDEX_181 = 18;
	public static final int INDEX_182 = 0;
	public static final int INDEX_183 = 3;
	public static final int INDEX_184 = 1;
	public static final int INDEX_185 = 9;
	public static final int INDEX_186 = 19;
	public static final int INDEX_187 = 27;
	public static final int INDEX_188 = 19;
	public static final int INDEX_189 = 4;
	public static final int INDEX_190 = 0;
	public static final int INDEX_191 = 2;
	public static final int INDEX_192 = 10;
	public static final int INDEX_193 = 20;
	public static final int INDEX_194 = 28;
	public static final int INDEX_195 = 20;
	public static final int INDEX_196 = 5;
	public static final int INDEX_197 = 1;
	public static final int INDEX_198 = 3;
	public static final int INDEX_199 = 21;
	public static final int INDEX_200 = 29;
	public static final int INDEX_201 = 21;
	public static final int INDEX_202 = 0;
	public static final int INDEX_203 = 6;
	public static final int INDEX_204 = 2;
	public static final int INDEX_205 = 4;
	public static final int INDEX_206 = 2;
	public static final int INDEX_207 = 22;
	public static final int INDEX_208 = 30;
	public static final int INDEX_209 = 22;
	public static final int INDEX_210 = 1;
	public static final int INDEX_211 = 3;
	public static final int INDEX_212 = 5;
	public static final int INDEX_213 = 3;
	public static final int INDEX_214 = 23;
	public static final int INDEX_215 = 31;
	public static final int INDEX_216 = 23;
	public static final int INDEX_217 = 3;
	public static final int INDEX_218 = 0;
	public static final int INDEX_219 = 4;
	public static final int INDEX_220 = 6;
	public static final int INDEX_221 = 4;
	public static final int INDEX_222 = 24;
	public static final int INDEX_223 = 32;
	public static final int INDEX_224 = 24;
	public static final int INDEX_225 = 4;
	public static final int INDEX_226 = 1;
	public static final int INDEX_227 = 6;
	public static final int INDEX_228 = 7;
	public static final int INDEX_229 = 5;
	public static final int INDEX_230 = 25;
	public static final int INDEX_231 = 33;
	public static final int INDEX_232 = 25;
	public static final int INDEX_233 = 5;
	public static final int INDEX_234 = 2;
	public static final int INDEX_235 = 7;
	public static final int INDEX_236 = 8;
	public static final int INDEX_237 = 6;
	public static final int INDEX_238 = 26;
	public static final int INDEX_239 = 34;
	public static final int INDEX_240 = 26;
	public static final int INDEX_241 = 6;
	public static final int INDEX_242 = 3;
	public static final int INDEX_243 = 8;
	public static final int INDEX_244 = 9;
	public static final int INDEX_245 = 35;
	public static final int INDEX_246 = 7;
	public static final int INDEX_247 = 4;
	public static final int INDEX_248 = 9;
	public static final int INDEX_249 = 10;
	public static final int INDEX_250 = 0;
	/**
	 * 36 is already out of range for the 36-element ATTRS_102, whose positions stop at 35, and for
	 * every shorter array.
	 */
	public static final int INDEX_251 = 36;
	public static final int INDEX_252 = 1;
	public static final int INDEX_253 = 8;
	public static final int INDEX_254 = 5;
	public static final int INDEX_255 = 10;
	public static final int INDEX_256 = 11;
	public static final int INDEX_257 = 1;
	public static final int INDEX_258 = 37;
	public static final int INDEX_259 = 2;
	public static final int INDEX_260 = 9;
	public static final int INDEX_261 = 6;
	public static final int INDEX_262 = 12;
	public static final int INDEX_263 = 0;
	public static final int INDEX_264 = 2;
	public static final int INDEX_265 = 38;
	public static final int INDEX_266 = 3;
	public static final int INDEX_267 = 10;
	public static final int INDEX_268 = 7;
	public static final int INDEX_269 = 13;
	public static final int INDEX_270 = 1;
	public static final int INDEX_271 = 3;
	public static final int INDEX_272 = 39;
	public static final int INDEX_273 = 0;
	public static final int INDEX_274 = 4;
	public static final int INDEX_275 = 11;
	public static final int INDEX_276 = 8;
	public static final int INDEX_277 = 14;
	public static final int INDEX_278 = 2;
	public static final int INDEX_279 = 4;
	public static final int INDEX_280 = 40;
	public static final int INDEX_281 = 1;
	public static final int INDEX_282 = 5;
	public static final int INDEX_283 = 12;
	public static final int INDEX_284 = 9;
	public static final int INDEX_285 = 0;
	public static final int INDEX_286 = 15;
	public static final int INDEX_287 = 3;
	public static final int INDEX_288 = 5;
	public static final int INDEX_289 = 41;
	public static final int INDEX_290 = 2;
	public static final int INDEX_291 = 6;
	public static final int INDEX_292 = 13;
	public static final int INDEX_293 = 0;
	public static final int INDEX_294 = 10;
	public static final int INDEX_295 = 1;
	public static final int INDEX_296 = 4;
	public static final int INDEX_297 = 6;
	/**
	 * 42 equals the length of ATTRS_30, so it falls one past that array's last position (41) and
	 * needs one of the six arrays longer than 42.
	 */
	public static final int INDEX_298 = 42;
	public static final int INDEX_299 = 3;
	public static final int INDEX_300 = 7;
	public static final int INDEX_301 = 14;
	public static final int INDEX_302 = 1;
	public static final int INDEX_303 = 11;
	public static final int INDEX_304 = 5;
	public static final int INDEX_305 = 7;
	public static final int INDEX_306 = 43;
	public static final int INDEX_307 = 4;
	public static final int INDEX_308 = 8;
	public static final int INDEX_309 = 15;
	public static final int INDEX_310 = 12;
	public static final int INDEX_311 = 0;
	public static final int INDEX_312 = 6;
	public static final int INDEX_313 = 8;
	public static final int INDEX_314 = 44;
	public static final int INDEX_315 = 5;
	public static final int INDEX_316 = 9;
	public static final int INDEX_317 = 16;
	public static final int INDEX_318 = 13;
	public static final int INDEX_319 = 1;
	public static final int INDEX_320 = 7;
	public static final int INDEX_321 = 9;
	public static final int INDEX_322 = 45;
	public static final int INDEX_323 = 6;
	public static final int INDEX_324 = 17;
	public static final int INDEX_325 = 0;
	public static final int INDEX_326 = 14;
	public static final int INDEX_327 = 8;
	public static final int INDEX_328 = 10;
	public static final int INDEX_329 = 46;
	public static final int INDEX_330 = 7;
	public static final int INDEX_331 = 18;
	public static final int INDEX_332 = 15;
	public static final int INDEX_333 = 9;
	public static final int INDEX_334 = 12;
	public static final int INDEX_335 = 47;
	public static final int INDEX_336 = 8;
	public static final int INDEX_337 = 0;
	public static final int INDEX_338 = 19;
	public static final int INDEX_339 = 16;
	public static final int INDEX_340 = 0;
	public static final int INDEX_341 = 14;
	public static final int INDEX_342 = 48;
	public static final int INDEX_343 = 1;
	public static final int INDEX_344 = 20;
	public static final int INDEX_345 = 19;
	public static final int INDEX_346 = 1;
	public static final int INDEX_347 = 49;
	public static final int INDEX_348 = 2;
	public static final int INDEX_349 = 21;
	public static final int INDEX_350 = 20;
	public static final int INDEX_351 = 2;
	public static final int INDEX_352 = 0;
	public static final int INDEX_353 = 0;
	public static final int INDEX_354 = 50;
	public static final int INDEX_355 = 0;
	public static final int INDEX_356 = 22;
	public static final int INDEX_357 = 0;
	public static final int INDEX_358 = 21;
	public static final int INDEX_359 = 51;
	public static final int INDEX_360 = 1;
	public static final int INDEX_361 = 0;
	public static final int INDEX_362 = 23;
	public static final int INDEX_363 = 1;
	public static final int INDEX_364 = 0;
	public static final int INDEX_365 = 0;
	public static final int INDEX_366 = 52;
	public static final int INDEX_367 = 2;
	public static final int INDEX_368 = 1;
	public static final int INDEX_369 = 24;
	public static final int INDEX_370 = 2;
	public static final int INDEX_371 = 0;
	public static final int INDEX_372 = 1;
	public static final int INDEX_373 = 1;
	public static final int INDEX_374 = 53;
	public static final int INDEX_375 = 2;
	public static final int INDEX_376 = 25;
	public static final int INDEX_377 = 1;
	public static final int INDEX_378 = 2;
	public static final int INDEX_379 = 0;
	public static final int INDEX_380 = 2;
	/**
	 * 54 needs at least 55 entries and fits the same six long arrays as 55 does.
	 */
	public static final int INDEX_381 = 54;
	/**
	 * 29 ids, positions 0 to 28. The ids are written in ascending numeric order. A new id placed
	 * by that order shifts the ids after it: one falling between 2130968668 and 2130968906 would
	 * move 2130968906 from position 3 to 4. This array and every other ATTRS array are built once,
	 * in the class's static initializer, the first time code reads any ATTRS field.
	 */
	public static final int[] ATTRS_1 = { 2130968660, 2130968667, 2130968668, 2130968906, 2130968907, 2130968908, 2130968909, 2130968910,
			2130968911, 2130968997, 2130969031, 2130969032, 2130969075, 2130969209, 2130969217, 2130969225,
			2130969226, 2130969230, 2130969245, 2130969273, 2130969406, 2130969691, 2130969779, 2130969799,
			2130969800, 2130969976, 2130969980, 2130970114, 2130970128 };
	/**
	 * With a single entry, only position 0 is valid. The same id is also at position 0 in
	 * ATTRS_44, ATTRS_69 and ATTRS_102, so 0 finds it in all four, while the positions of the
	 * other ids in those arrays do not line up with anything here.
	 */
	public static final int[] ATTRS_2 = { 16842931 };
	/**
	 * Its one id is also at position 0 in ATTRS_27, but at position 11 in ATTRS_39, so a position
	 * that finds it in one array does not find it in another.
	 */
	public static final int[] ATTRS_3 = { 16843071 };
	/**
	 * Has length 0, so any read by position throws ArrayIndexOutOfBoundsException, and a loop over
	 * it runs zero times. ATTRS_14 is also empty but is a separate object: == between the two is
	 * false, while Arrays.equals returns true.
	 */
	public static final int[] ATTRS_4 = {};
	/**
	 * Five of its six ids also occur in ATTRS_1, at different places: 2130969209 is at position 3
	 * here and at position 13 in ATTRS_1. A position worked out for one array cannot be reused on
	 * another that shares ids with it.
	 */
	public static final int[] ATTRS_5 = { 2130968660, 2130968667, 2130968809, 2130969209, 2130969980, 2130970128 };
	public static final int[] ATTRS_6 = { 2130969108, 2130969253 };
	public static final int[] ATTRS_7 = { 16842994, 2130968737, 2130968740, 2130969395, 2130969396, 2130969686, 2130969905, 2130969925 };
	/**
	 * Holds the same six ids in the same order as ATTRS_124, but the two fields are separate
	 * arrays. An edit to one list in the source does not carry over to the other, so both need the
	 * same edit to stay matching.
	 */
	public static final int[] ATTRS_8 = { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
	/**
	 * 16843161 is at position 1 here, at position 0 in ATTRS_10, and is the only id in ATTRS_125,
	 * so the same id needs a different position in each.
	 */
	public static final int[] ATTRS_9 = { 16842960, 16843161 };
	public static final int[] ATTRS_10 = { 16843161, 16843849, 16843850, 16843851 };
	public static final int[] ATTRS_11 = { 16842964, 16843919, 16844096, 2130969075, 2130969109, 2130969383, 2130969384, 2130969385,
			2130969965 };
	public static final int[] ATTRS_12 = { 2130969956, 2130969957, 2130969961, 2130969962 };
	public static final int[] ATTRS_13 = { 2130969379, 2130969380, 2130969381 };
	public static final int[] ATTRS_14 = {};
	public static final int[] ATTRS_15 = { 16843033, 2130969944, 2130970111, 2130970112 };
	public static final int[] ATTRS_16 = { 16843074, 2130970104, 2130970105, 2130970106 };
	public static final int[] ATTRS_17 = { 16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667 };
	public static final int[] ATTRS_18 = { 16842804, 2130968652, 2130968653, 2130968654, 2130968655, 2130968656, 2130969053, 2130969054,
			2130969055, 2130969056, 2130969058, 2130969059, 2130969060, 2130969061, 2130969079, 2130969146,
			2130969184, 2130969193, 2130969304, 2130969387, 2130970033, 2130970082 };
	/**
	 * The longest array in the class: 127 ids, positions 0 to 126. Every INDEX value, from 0 to
	 * 73, falls inside it.
	 */
	public static final int[] ATTRS_19 = { 16842839, 16842926, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582,
			2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968591,
			2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599,
			2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607,
			2130968608, 2130968609, 2130968615, 2130968621, 2130968622, 2130968623, 2130968624, 2130968650,
			2130968709, 2130968729, 2130968730, 2130968731, 2130968732, 2130968733, 2130968742, 2130968743,
			2130968761, 2130968772, 2130968822, 2130968823, 2130968824, 2130968826, 2130968827, 2130968828,
			2130968829, 2130968854, 2130968856, 2130968878, 2130968922, 2130969022, 2130969027, 2130969028,
			2130969037, 2130969042, 2130969066, 2130969067, 2130969071, 2130969072, 2130969074, 2130969225,
			2130969242, 2130969391, 2130969392, 2130969393, 2130969394, 2130969397, 2130969398, 2130969399,
			2130969400, 2130969401, 2130969402, 2130969403, 2130969404, 2130969405, 2130969724, 2130969725,
			2130969726, 2130969778, 2130969780, 2130969804, 2130969806, 2130969807, 2130969808, 2130969861,
			2130969871, 2130969873, 2130969874, 2130969937, 2130969938, 2130969995, 2130970056, 2130970058,
			2130970059, 2130970060, 2130970062, 2130970063, 2130970064, 2130970065, 2130970071, 2130970072,
			2130970132, 2130970133, 2130970135, 2130970136, 2130970183, 2130970194, 2130970195, 2130970196,
			2130970197, 2130970198, 2130970199, 2130970200, 2130970201, 2130970202, 2130970203 };
	/**
	 * 27 ids, positions 0 to 26; the final entry, 2130970182, is at 26.
	 */
	public static final int[] ATTRS_20 = { 2130968649, 2130968661, 2130968671, 2130968672, 2130968673, 2130968674, 2130968675, 2130968677,
			2130968678, 2130968679, 2130968680, 2130968681, 2130968682, 2130968683, 2130968684, 2130968685,
			2130968686, 2130968687, 2130969227, 2130969228, 2130969303, 2130969622, 2130969627, 2130969701,
			2130969703, 2130970181, 2130970182 };
	public static final int[] ATTRS_21 = { 16843065, 2130969214, 2130969247, 2130969252, 2130969638, 2130969893, 2130969895, 2130970145,
			2130970148, 2130970155 };
	public static final int[] ATTRS_22 = { 2130968619, 2130968669, 2130969075, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131,
			2130969132, 2130969133, 2130969218, 2130969633, 2130969690, 2130969716, 2130969718, 2130969719,
			2130969814 };
	public static final int[] ATTRS_23 = { 16843072, 2130968898, 2130969267, 2130969879, 2130969887 };
	public static final int[] ATTRS_24 = { 16843039, 16843040, 16843840, 2130968669, 2130968696, 2130968697, 2130968698, 2130968699,
			2130968700, 2130968702, 2130968703, 2130968704, 2130968705, 2130969203, 2130969569, 2130969570,
			2130969571, 2130969716, 2130969718, 2130969719, 2130969723, 2130969879, 2130969887, 2130969892 };
	public static final int[] ATTRS_25 = { 2130968631 };
	public static final int[] ATTRS_26 = { 2130969803, 2130969890 };
	/**
	 * 13 ids. Its first two, 16843071 and 16843072, also open ATTRS_135 in the other order of
	 * neighbours: there 16843072 is at position 1 as well, but position 0 holds a different id.
	 */
	public static final int[] ATTRS_27 = { 16843071, 16843072, 2130968746, 2130968747, 2130968748, 2130968750, 2130968751, 2130968752,
			2130968912, 2130968913, 2130968915, 2130968916, 2130968918 };
	public static final int[] ATTRS_28 = { 2130968754 };
	public static final int[] ATTRS_29 = { 16843016, 2130968758, 2130968759, 2130968760 };
	/**
	 * 42 ids, positions 0 to 41. The first seven are the smaller numbers and all the rest the
	 * larger, which follows from the ascending order: 2130968764 opens the larger group at
	 * position 7.
	 */
	public static final int[] ATTRS_30 = { 16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968764, 2130968765,
			2130968769, 2130968770, 2130968773, 2130968774, 2130968775, 2130968777, 2130968778, 2130968779,
			2130968780, 2130968781, 2130968782, 2130968783, 2130968788, 2130968789, 2130968790, 2130968792,
			2130968802, 2130968803, 2130968804, 2130968805, 2130968806, 2130968807, 2130968808, 2130969093,
			2130969215, 2130969231, 2130969236, 2130969823, 2130969879, 2130969887, 2130969901, 2130970073,
			2130970083 };
	public static final int[] ATTRS_31 = { 2130968763, 2130968784, 2130968785, 2130968786, 2130969875, 2130969926, 2130969928 };
	public static final int[] ATTRS_32 = { 2130969248, 2130969250, 2130969251 };
	public static final int[] ATTRS_33 = { 2130968798, 2130968801 };
	public static final int[] ATTRS_34 = { 2130968799, 2130969600, 2130969876 };
	public static final int[] ATTRS_35 = { 2130968813, 2130968814, 2130968815, 2130968920, 2130969111, 2130969112, 2130969113, 2130969114,
			2130969115, 2130969116, 2130969117, 2130969118, 2130969126, 2130969195, 2130969626, 2130969848,
			2130969850, 2130969966, 2130970114, 2130970116, 2130970117, 2130970124, 2130970127, 2130970131 };
	public static final int[] ATTRS_36 = { 2130969315, 2130969316 };
	public static final int[] ATTRS_37 = { 16843173, 16843551, 16844359, 2130968632, 2130969299 };
	public static final int[] ATTRS_38 = { 16843015, 2130968734, 2130968744, 2130968745 };
	/**
	 * 109 ids, positions 0 to 108, long enough for every INDEX value in the class.
	 */
	public static final int[] ATTRS_39 = { 16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
			16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
			16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968638, 2130968691,
			2130968692, 2130968693, 2130968756, 2130968902, 2130969052, 2130969164, 2130969165, 2130969166,
			2130969167, 2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174,
			2130969175, 2130969176, 2130969178, 2130969179, 2130969180, 2130969181, 2130969182, 2130969317,
			2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325,
			2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333,
			2130969334, 2130969335, 2130969336, 2130969337, 2130969338, 2130969339, 2130969340, 2130969341,
			2130969342, 2130969343, 2130969344, 2130969345, 2130969346, 2130969347, 2130969348, 2130969349,
			2130969350, 2130969351, 2130969352, 2130969353, 2130969354, 2130969355, 2130969356, 2130969357,
			2130969358, 2130969360, 2130969361, 2130969365, 2130969366, 2130969367, 2130969368, 2130969369,
			2130969370, 2130969680, 2130969681, 2130969734, 2130969762, 2130970159, 2130970161, 2130970184 };
	/**
	 * 90 ids, positions 0 to 89. Much of its run of ids from 2130969164 upward matches ATTRS_39
	 * and ATTRS_42, but it drops ids such as 16842960 and adds others such as 16842965, so
	 * positions in it differ from theirs.
	 */
	public static final int[] ATTRS_40 = { 16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039, 16843040,
			16843071, 16843072, 16843699, 16843700, 16843840, 2130968691, 2130968692, 2130968693, 2130968756,
			2130968899, 2130968902, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969169,
			2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969178,
			2130969179, 2130969180, 2130969181, 2130969182, 2130969308, 2130969317, 2130969318, 2130969319,
			2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327,
			2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335,
			2130969336, 2130969337, 2130969338, 2130969339, 2130969340, 2130969341, 2130969342, 2130969343,
			2130969344, 2130969345, 2130969346, 2130969347, 2130969348, 2130969349, 2130969350, 2130969351,
			2130969352, 2130969353, 2130969354, 2130969355, 2130969356, 2130969357, 2130969358, 2130969360,
			2130969361, 2130969365, 2130969366, 2130969367, 2130969368, 2130969369, 2130969370, 2130969377 };
	public static final int[] ATTRS_41 = { 2130968904, 2130969767 };
	/**
	 * Differs from ATTRS_39 by adding 16843189, 16843190 and 2130969020 and lacking 2130970184,
	 * giving 111 ids. Up to position 12 the two match; then the two inserted ids push the rest
	 * along, so 16843551 sits at position 13 in ATTRS_39 but at 15 here.
	 */
	public static final int[] ATTRS_42 = { 16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
			16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
			16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
			2130968638, 2130968691, 2130968692, 2130968693, 2130968756, 2130968902, 2130969020, 2130969052,
			2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969170, 2130969171,
			2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969178, 2130969179, 2130969180,
			2130969181, 2130969182, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322,
			2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330,
			2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 2130969336, 2130969337, 2130969338,
			2130969339, 2130969340, 2130969341, 2130969342, 2130969343, 2130969344, 2130969345, 2130969346,
			2130969347, 2130969348, 2130969349, 2130969350, 2130969351, 2130969352, 2130969353, 2130969354,
			2130969355, 2130969356, 2130969357, 2130969358, 2130969360, 2130969361, 2130969365, 2130969366,
			2130969367, 2130969368, 2130969369, 2130969370, 2130969680, 2130969681, 2130969734, 2130969762,
			2130970159, 2130970161 };
	public static final int[] ATTRS_43 = { 2130969298, 2130969964 };
	public static final int[] ATTRS_44 = { 16842931, 2130969312, 2130969313, 2130969314, 2130969359, 2130969371, 2130969372 };
	public static final int[] ATTRS_45 = { 2130968648, 2130968991, 2130968992, 2130968993, 2130968994, 2130968995, 2130968996, 2130968998,
			2130968999 };
	public static final int[] ATTRS_46 = { 2130968645, 2130968646, 2130968688, 2130968821, 2130969057, 2130969202, 2130969936, 2130970085 };
	public static final int[] ATTRS_47 = { 2130969075 };
	public static final int[] ATTRS_48 = { 2130968812, 2130969075, 2130969119, 2130969120, 2130969215, 2130969901, 2130969915 };
	public static final int[] ATTRS_49 = { 2130968694, 2130968695 };
	public static final int[] ATTRS_50 = { 16842766, 2130968669, 2130968670, 2130968706, 2130969075, 2130969093, 2130969134, 2130969135,
			2130969215, 2130969229, 2130969624, 2130969796, 2130969823, 2130969879, 2130969887, 2130969901,
			2130970171 };
	/**
	 * Equal to the first entry of ATTRS_49 alone; position 0 finds 2130968694 in both, and
	 * position 1 exists only in ATTRS_49.
	 */
	public static final int[] ATTRS_51 = { 2130968694 };
	public static final int[] ATTRS_52 = { 2130969284, 2130969389 };
	public static final int[] ATTRS_53 = { 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191 };
	public static final int[] ATTRS_54 = { 16844082, 16844083, 16844095, 16844143, 16844144, 2130969183, 2130969192, 2130969193, 2130969194,
			2130970167 };
	public static final int[] ATTRS_55 = { 16843017, 16843264, 2130969197 };
	/**
	 * Three ids; ATTRS_57 is this array without 16842960, so 16842961 is at position 2 here and at
	 * position 1 there.
	 */
	public static final int[] ATTRS_56 = { 16842755, 16842960, 16842961 };
	public static final int[] ATTRS_57 = { 16842755, 16842961 };
	public static final int[] ATTRS_58 = { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
			16844049, 16844050, 16844051 };
	public static final int[] ATTRS_59 = { 16843173, 16844052 };
	public static final int[] ATTRS_60 = { 2130968634, 2130968727, 2130968921, 2130968986, 2130969714, 2130969836, 2130969837, 2130969840,
			2130970187 };
	public static final int[] ATTRS_61 = { 2130969569, 2130969570, 2130969571, 2130969716, 2130969718, 2130969719, 2130969721, 2130969723 };
	public static final int[] ATTRS_62 = { 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
			16843560, 16843770, 16843840, 2130968990, 2130969199, 2130969680, 2130969682, 2130970159, 2130970161 };
	/**
	 * Its first 16 ids match ATTRS_65 in order, positions 0 to 15. From position 16 they differ:
	 * this array continues 2130970189 to 2130970192, ATTRS_65 continues 2130970188 to 2130970191,
	 * so 2130970189 is at 16 here and at 17 there.
	 */
	public static final int[] ATTRS_63 = { 16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
			16843840, 2130968990, 2130969199, 2130969680, 2130969682, 2130970159, 2130970161, 2130970189,
			2130970190, 2130970191, 2130970192 };
	public static final int[] ATTRS_64 = { 2130968990, 2130969052, 2130969199, 2130969296, 2130969682, 2130969734, 2130969738, 2130969739,
			2130969740, 2130969741, 2130969929, 2130970159 };
	/**
	 * Same length as ATTRS_63 (20), so position 19 is valid in both, but it holds 2130970191 here
	 * and 2130970192 there.
	 */
	public static final int[] ATTRS_65 = { 16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
			16843840, 2130968990, 2130969199, 2130969680, 2130969682, 2130970159, 2130970161, 2130970188,
			2130970189, 2130970190, 2130970191 };
	public static final int[] ATTRS_66 = { 2130969199, 2130969682, 2130969683, 2130969684, 2130969705, 2130969707, 2130969708, 2130970163,
			2130970164, 2130970165 };
	/**
	 * 67 ids, positions 0 to 66; values 67 to 73 would throw here.
	 */
	public static final int[] ATTRS_67 = { 16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
			2130968691, 2130968692, 2130968693, 2130968756, 2130968902, 2130969317, 2130969318, 2130969319,
			2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327,
			2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335,
			2130969336, 2130969337, 2130969338, 2130969339, 2130969340, 2130969341, 2130969342, 2130969343,
			2130969344, 2130969345, 2130969346, 2130969347, 2130969349, 2130969350, 2130969351, 2130969352,
			2130969353, 2130969354, 2130969355, 2130969356, 2130969357, 2130969358, 2130969360, 2130969361,
			2130969365, 2130969366, 2130969367, 2130969368, 2130969369, 2130969370, 2130969623, 2130969629,
			2130969637, 2130969641 };
	public static final int[] ATTRS_68 = { 16842927, 16842948, 16843046, 16843047, 16843048, 2130969032, 2130969040, 2130969631, 2130969899 };
	public static final int[] ATTRS_69 = { 16842931, 16842996, 16842997, 16843137 };
	public static final int[] ATTRS_70 = { 2130969244, 2130969249, 2130970154 };
	public static final int[] ATTRS_71 = { 16843436, 16843437 };
	public static final int[] ATTRS_72 = { 2130968662, 2130968663, 2130968664, 2130968665, 2130968669 };
	public static final int[] ATTRS_73 = { 2130969572, 2130969573, 2130969574, 2130969575, 2130969576, 2130969577 };
	public static final int[] ATTRS_74 = { 16843296, 16843916, 2130969065, 2130969921, 2130969922, 2130969923, 2130969924 };
	public static final int[] ATTRS_75 = { 16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968669, 2130968670, 2130968931,
			2130969075, 2130969230, 2130969232, 2130969233, 2130969234, 2130969237, 2130969238, 2130969823,
			2130969879, 2130969887, 2130969967, 2130969968, 2130970130 };
	public static final int[] ATTRS_76 = { 16842766, 2130968762, 2130969875, 2130969928 };
	public static final int[] ATTRS_77 = { 16843277, 2130968669, 2130969002, 2130969003, 2130969004, 2130969005, 2130969697, 2130969805,
			2130970204, 2130970205, 2130970206 };
	public static final int[] ATTRS_78 = { 16843191, 16843192, 16843193, 16843194, 2130969265, 2130969277, 2130969278, 2130969285,
			2130969286, 2130969291 };
	public static final int[] ATTRS_79 = { 16843237, 2130968749, 2130968764, 2130968766, 2130968767, 2130968768, 2130968769, 2130969823,
			2130969879, 2130969887, 2130969958, 2130969967, 2130969968 };
	public static final int[] ATTRS_80 = { 16843015, 2130968734, 2130968736, 2130968738, 2130968739, 2130968744, 2130968755, 2130968771,
			2130969097, 2130969104, 2130970173 };
	public static final int[] ATTRS_81 = { 2130969959, 2130969960 };
	public static final int[] ATTRS_82 = { 2130969033, 2130969038, 2130969039, 2130969041, 2130969305 };
	public static final int[] ATTRS_83 = { 2130968744, 2130970173 };
	/**
	 * This pair of ids also appears next to each other in many longer arrays, at different
	 * positions: 21 and 22 in ATTRS_24, 6 and 7 in ATTRS_118, and 0 and 1 only here.
	 */
	public static final int[] ATTRS_84 = { 2130969879, 2130969887 };
	public static final int[] ATTRS_85 = { 2130970089, 2130970090, 2130970091, 2130970092, 2130970149, 2130970150, 2130970151 };
	/**
	 * Shares its last two ids with ATTRS_87 at the same positions, 1 and 2; only position 0 holds
	 * a different id.
	 */
	public static final int[] ATTRS_86 = { 16843958, 16844159, 2130969387 };
	public static final int[] ATTRS_87 = { 16842804, 16844159, 2130969387 };
	public static final int[] ATTRS_88 = { 2130968669, 2130968800, 2130969297 };
	public static final int[] ATTRS_89 = { 2130969407, 2130969409, 2130969690, 2130969977, 2130970115 };
	public static final int[] ATTRS_90 = { 16842766, 16842960, 16843156, 16843230, 16843231, 16843232 };
	public static final int[] ATTRS_91 = { 16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
			16843235, 16843236, 16843237, 16843375, 2130968590, 2130968610, 2130968612, 2130968633, 2130968905,
			2130969237, 2130969238, 2130969702, 2130969894, 2130970138 };
	public static final int[] ATTRS_92 = { 16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969795, 2130969969 };
	public static final int[] ATTRS_93 = { 2130969642, 2130969643, 2130969644, 2130969645, 2130969646, 2130969647 };
	public static final int[] ATTRS_94 = { 2130968638, 2130969052, 2130969679, 2130969681, 2130969734, 2130970159 };
	public static final int[] ATTRS_95 = { 2130969706, 2130969709 };
	public static final int[] ATTRS_96 = { 2130968642, 2130968987, 2130969308, 2130969648, 2130969680, 2130969902 };
	public static final int[] ATTRS_97 = { 2130969006, 2130969309 };
	public static final int[] ATTRS_98 = { 2130970030, 2130970031, 2130970032 };
	public static final int[] ATTRS_99 = { 16843093, 16843097, 16843173, 2130969568, 2130969879 };
	public static final int[] ATTRS_100 = { 2130968613, 2130968669, 2130969075, 2130969263, 2130969264, 2130969269, 2130969270, 2130969274,
			2130969275, 2130969276, 2130969288, 2130969289, 2130969290, 2130969291, 2130969302, 2130969632 };
	public static final int[] ATTRS_101 = { 2130969208, 2130969272, 2130969634, 2130969716, 2130969721, 2130969723, 2130969879, 2130969887 };
	/**
	 * 36 ids, positions 0 to 35.
	 */
	public static final int[] ATTRS_102 = { 16842931, 16842964, 16842973, 16843039, 2130968711, 2130969038, 2130969039, 2130969063,
			2130969075, 2130969208, 2130969264, 2130969266, 2130969268, 2130969269, 2130969270, 2130969271,
			2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283,
			2130969287, 2130969289, 2130969291, 2130969292, 2130969632, 2130969879, 2130969887, 2130969970,
			2130969971, 2130969972, 2130969973, 2130970139 };
	public static final int[] ATTRS_103 = { 2130968797, 2130970028 };
	public static final int[] ATTRS_104 = { 2130969044, 2130969049, 2130969050, 2130969386, 2130969619, 2130969628, 2130969685, 2130969695,
			2130969710, 2130970140, 2130970141, 2130970142 };
	public static final int[] ATTRS_105 = { 16843126, 16843465, 2130969713 };
	/**
	 * One id, so only position 0 is valid.
	 */
	public static final int[] ATTRS_106 = { 2130969955 };
	public static final int[] ATTRS_107 = { 16842972, 16843551, 2130969348, 2130969680, 2130970184 };
	/**
	 * Its one id is also at position 1 in ATTRS_34.
	 */
	public static final int[] ATTRS_108 = { 2130969600 };
	public static final int[] ATTRS_109 = { 2130969639, 2130970180 };
	public static final int[] ATTRS_110 = { 2130969715, 2130969722 };
	public static final int[] ATTRS_111 = { 16842948, 16842987, 16842993, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141,
			2130969310, 2130969821, 2130969935, 2130969945 };
	public static final int[] ATTRS_112 = { 2130969256 };
	public static final int[] ATTRS_113 = { 2130968701 };
	public static final int[] ATTRS_114 = { 16842804, 16843087, 16843088, 2130968669, 2130969010, 2130969013, 2130969075, 2130969196,
			2130969216, 2130969690, 2130969967, 2130969968, 2130970113 };
	public static final int[] ATTRS_115 = { 16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968636, 2130968637,
			2130968651, 2130968659, 2130968669, 2130968802, 2130968897, 2130969012, 2130969204, 2130969208,
			2130969216, 2130969239, 2130969307, 2130969801, 2130969802, 2130969857, 2130969858, 2130969860,
			2130969974, 2130969986, 2130970172, 2130970185 };
	public static final int[] ATTRS_116 = { 2130968926, 2130968927, 2130968928, 2130968929, 2130968930, 2130968933, 2130968934, 2130968935,
			2130968936, 2130968937 };
	public static final int[] ATTRS_117 = { 2130968912, 2130968913, 2130968914, 2130968915, 2130968916, 2130968917, 2130968918, 2130969879,
			2130969887, 2130969967, 2130969968 };
	public static final int[] ATTRS_118 = { 16843039, 16843040, 16843840, 2130968669, 2130968696, 2130968925, 2130969879, 2130969887 };
	public static final int[] ATTRS_119 = { 16842766, 16842788, 16843078, 16843486, 16843487, 2130969206, 2130969207, 2130969300, 2130969301,
			2130969640, 2130970086, 2130970087, 2130970088, 2130970093, 2130970094, 2130970095, 2130970099,
			2130970100, 2130970101, 2130970102, 2130970103, 2130970107, 2130970108, 2130970109, 2130970145,
			2130970146, 2130970147, 2130970152, 2130970153, 2130970154 };
	public static final int[] ATTRS_120 = { 2130969931, 2130969932, 2130969933 };
	public static final int[] ATTRS_121 = { 16843039, 2130968611, 2130968639, 2130968666, 2130968669, 2130968670, 2130969075, 2130969620,
			2130969879, 2130969887 };
	public static final int[] ATTRS_122 = { 16842930, 16843126, 16843131, 16843362, 2130969779 };
	public static final int[] ATTRS_123 = { 16842960, 2130968903 };
	public static final int[] ATTRS_124 = { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
	public static final int[] ATTRS_125 = { 16843161 };
	public static final int[] ATTRS_126 = { 2130969014 };
	public static final int[] ATTRS_127 = { 16843044, 16843045, 16843074, 2130969904, 2130969943, 2130969991, 2130969992, 2130969996,
			2130970096, 2130970097, 2130970098, 2130970144, 2130970156, 2130970157 };
	/**
	 * Its one id is the last entry of ATTRS_80, at position 10, and of ATTRS_83, at position 1.
	 */
	public static final int[] ATTRS_128 = { 2130970173 };
	public static final int[] ATTRS_129 = { 16842754, 16842994, 16843087 };
	/**
	 * 27 ids drawn from 2130969999 to 2130970027, but 2130970021 and 2130970024 are absent. A
	 * position therefore cannot be found by subtracting the first id: 2130970022 is at position
	 * 22, not 23.
	 */
	public static final int[] ATTRS_130 = { 2130969999, 2130970000, 2130970001, 2130970002, 2130970003, 2130970004, 2130970005, 2130970006,
			2130970007, 2130970008, 2130970009, 2130970010, 2130970011, 2130970012, 2130970013, 2130970014,
			2130970015, 2130970016, 2130970017, 2130970018, 2130970019, 2130970020, 2130970022, 2130970023,
			2130970025, 2130970026, 2130970027 };
	/**
	 * 16 ids. Its last four, 2130969184, 2130969193, 2130970033 and 2130970082, also appear in
	 * ATTRS_18, but not next to each other there.
	 */
	public static final int[] ATTRS_131 = { 16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
			16843108, 16843692, 16844165, 2130969184, 2130969193, 2130970033, 2130970082 };
	public static final int[] ATTRS_132 = { 2130970077 };
	/**
	 * 74 ids, positions 0 to 73. Its last position equals the largest INDEX value, 73, so this
	 * array has no spare entries above it.
	 */
	public static final int[] ATTRS_133 = { 16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968716, 2130968717,
			2130968718, 2130968719, 2130968720, 2130968721, 2130968722, 2130968723, 2130968724, 2130968725,
			2130968726, 2130968941, 2130968942, 2130968943, 2130968944, 2130968945, 2130968946, 2130968988,
			2130968989, 2130969083, 2130969084, 2130969085, 2130969086, 2130969087, 2130969088, 2130969089,
			2130969090, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969105,
			2130969106, 2130969110, 2130969210, 2130969211, 2130969212, 2130969213, 2130969221, 2130969222,
			2130969223, 2130969224, 2130969729, 2130969730, 2130969731, 2130969732, 2130969733, 2130969764,
			2130969765, 2130969766, 2130969792, 2130969793, 2130969794, 2130969879, 2130969887, 2130969948,
			2130969949, 2130969950, 2130969951, 2130969952, 2130969953, 2130969954, 2130969983, 2130969984,
			2130969985 };
	public static final int[] ATTRS_134 = { 16842804, 2130969091, 2130969092 };
	public static final int[] ATTRS_135 = { 16842927, 16843072, 2130968735, 2130968810, 2130968811, 2130968906, 2130968907, 2130968908,
			2130968909, 2130968910, 2130968911, 2130969406, 2130969408, 2130969621, 2130969632, 2130969688,
			2130969689, 2130969779, 2130969976, 2130969978, 2130969979, 2130970114, 2130970118, 2130970119,
			2130970120, 2130970121, 2130970122, 2130970123, 2130970125, 2130970126 };
	public static final int[] ATTRS_136 = { 16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968669, 2130969900 };
	/**
	 * Equal to positions 1 to 11 of ATTRS_62. Each id here sits one place lower than there:
	 * 16843552 is at 0 here and at 1 in ATTRS_62.
	 */
	public static final int[] ATTRS_137 = { 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
			16843770, 16843840 };
	public static final int[] ATTRS_138 = { 16842960, 2130968657, 2130968900, 2130968901, 2130969069, 2130969309, 2130969677, 2130969734,
			2130969946, 2130970158, 2130970160 };
	public static final int[] ATTRS_139 = { 2130968903, 2130969810, 2130969811, 2130969812, 2130969813 };
	public static final int[] ATTRS_140 = { 16842752, 16842970, 2130969717, 2130969720, 2130970084 };
	public static final int[] ATTRS_141 = { 16842964, 2130968669, 2130968670 };
	/**
	 * Its one id also opens ATTRS_39, ATTRS_40, ATTRS_42, ATTRS_67 and ATTRS_111 at position 0,
	 * but sits at position 1 in ATTRS_68.
	 */
	public static final int[] ATTRS_142 = { 16842948 };
	/**
	 * 16842960 is at position 0 here, as in ATTRS_9, ATTRS_123 and ATTRS_138, but at position 1 in
	 * ATTRS_39, ATTRS_56 and ATTRS_90.
	 */
	public static final int[] ATTRS_143 = { 16842960, 16842994, 16842995 };
}
