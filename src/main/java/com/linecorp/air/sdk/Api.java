/*
 * Static entry point of an SDK whose checks run in native code. Public Air and Reserved methods
 * forward to native methods of the nested Native class, and most of them turn a throwable into a
 * -1 or null result after reporting it through logError. logError passes the text to a log hook
 * found by reflection and to the registered OnAirCallbackListener. AirInitialize must run first:
 * it stores the listener, runs reflective setup hooks, starts the native side and compares the
 * native return value with an Adler-32 checksum built in Java. The static listener, currentPhase
 * and debugEnabled fields carry state between calls, and native code reports detections back
 * through Native.AirCallbackNji.
 */
package com.linecorp.air.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.zip.Adler32;

/**
 *
 * AirSDK Api
 *
 */
// AirSDK API
public class Api {
	/**
	 * Typed callback values managed by the SDK.
	 */
	public enum AirCallbackType {
		/**
		 * Returned by typeOf for any code that has no constant, so a native caller sending an
		 * unknown number still yields a non-null type.
		 */
		AIR_CALLBACK_NONE(0),

		// Sent when an unexpected error is caught while the SDK is calling into native code.
		AIR_CALLBACK_FAILED_CALLING(1),

		// Modified file
		AIR_CALLBACK_MODIFIED_FILE(2),

		// Modified variable
		AIR_CALLBACK_MODIFIED_VARIABLE(3),

		// Rooting detected
		AIR_CALLBACK_DETECTED_ROOTING(4),

		// Suspicious tool detected
		AIR_CALLBACK_DETECTED_SUSPICIOUS_TOOL(5),

		// There is a repackaged application
		AIR_CALLBACK_REPACKAGED_SUSPICIOUS_APP(6),

		// Emulator detected
		AIR_CALLBACK_DETECTED_EMULATOR(7),

		// Debugger detected
		AIR_CALLBACK_DETECTED_DEBUGGER(8),

		// Suspicious tool installed
		AIR_CALLBACK_INSTALLED_SUSPICIOUS_TOOL(9),

		// Suspicious framework detected
		AIR_CALLBACK_SUSPICIOUS_FRAMEWORK(10),

		// Suspicious network detected
		AIR_CALLBACK_SUSPICIOUS_NETWORK(11),

		// Reserved
		AIR_CALLBACK_RESERVED_01(501),
		AIR_CALLBACK_RESERVED_02(502),

		/**
		 * The only negative code. The static block appends in declaration order, so -1 arrives
		 * after 502, and SparseArray.append then falls back to a sorted insert instead of
		 * appending at the end.
		 */
		AIR_CALLBACK_DONE(-1);

		/**
		 * Integer that crosses the native boundary; typeOf maps it back to the constant.
		 */
		public final int code;
		/**
		 * Lookup from code to constant, filled once when the enum class initializes. All codes are
		 * distinct, so no entry overwrites another.
		 */
		private static final SparseArray<AirCallbackType> typesByCode = new SparseArray<AirCallbackType>();
		static {
			// values() yields the constants in declaration order: 0 to 11, then 501, 502 and
			// finally -1.
			for (AirCallbackType type : AirCallbackType.values()) {
				typesByCode.append(type.code, type);
			}
		}
		AirCallbackType(int code) {
			this.code = code;
		}
		public static AirCallbackType typeOf(int code) {
			// Example: typeOf(8) finds AIR_CALLBACK_DETECTED_DEBUGGER, while typeOf(12) has no
			// entry, so get returns null and the method falls back to AIR_CALLBACK_NONE.
			AirCallbackType result = typesByCode.get(code);
			return result == null ? AIR_CALLBACK_NONE: result;
		}
	}
	
	/**
	 * Callback interface for AoS 
	 */
	public interface OnAirCallbackListener
	{
		/**
		 * Invoked by Native.AirCallbackNji with the mapped type, and by notifyError with
		 * AIR_CALLBACK_FAILED_CALLING, 0 and either the throwable text or an empty string. It runs
		 * on the thread that made the failing call or the native callback.
		 */
		public void onAirCallback(AirCallbackType type, int suspiciousApp, String appName);
	}
	
	/**
	 * Defined SDK phase
	 */
	public enum AirPhase {
		/**
		 * The code is what AirSetPhaseJni receives. AIR_PHASE_DEBUG also makes AirInitialize
		 * include the checksum mismatch text in the message it sends to the listener.
		 */
		AIR_PHASE_RELEASE(0),
	    AIR_PHASE_DEBUG(1);
	    public final int code;
	    AirPhase(int code) {
	        this.code = code;
	    }
	}
	
	/**
	 * Return values managed by the SDK.
	 */
	/* Error code of AirInspect */
	public static final int AIR_INSPECT_NONE = 0;
	/**
	 * The values are distinct single bits, so they can be combined with OR; for example, ROOTING |
	 * DEBUGGER is 6.
	 */
	public static final int AIR_INSPECT_TAMPERED = 1;
	public static final int AIR_INSPECT_ROOTING = 1 << 1;
	public static final int AIR_INSPECT_DEBUGGER = 1 << 2;
	public static final int AIR_INSPECT_EMULATOR = 1 << 3;
	/**
	 * -1 has every bit set, so a result must be compared with AIR_INSPECT_FAILURE before flag bits
	 * are tested. Otherwise -1 & AIR_INSPECT_ROOTING would read as rooting.
	 */
	public static final int AIR_INSPECT_FAILURE = -1;
	
	/**
	 * The callback interface for Aos
	 */
	private static volatile OnAirCallbackListener callbackListener = null;
	
	/**
	 * Holds the last id passed to AirSetUserId(String), with null replaced by an empty string.
	 */
	@SuppressWarnings("unused")
	private static String userId = "";
	/**
	 * updateState treats any argument smaller than this field as 0 and returns the field.
	 * updateState's own assignment needs a negative positiveOrOne result, which never occurs, so
	 * the field keeps whatever value it was given, initially 0.
	 */
	public static int state = 0;
	/**
	 * AirInitialize sets this once it reaches the checksum result, whether matched or not. Until
	 * then, the foreground, background, active and inactive wrappers drop native failures without
	 * reporting them.
	 */
	private static boolean debugEnabled = false;
	/**
	 * Changed only by setPhase after AirSetPhaseJni returns 0, and read only by AirInitialize.
	 * AirSetPhase must therefore be called before AirInitialize to change whether failure details
	 * reach the listener.
	 */
	private static AirPhase currentPhase = AirPhase.AIR_PHASE_RELEASE;

	// Reflective setup: tries two method signatures on an instance, then a static fallback call
	static {
		// Runs once at class initialization, before any public method, and resolves every class
		// and method name through decodeValue. First, a static no-argument method yields an
		// instance; a declared (ClassLoader, String) method is then invoked on it with this
		// class's loader and the decoded target, or a (String, ClassLoader) method if that fails.
		// If neither call succeeds, a static (String) method of one class is tried, then one of
		// another class, and only after both fail is the throwable logged.
		init: {
			Throwable e;
			failed: {
				int loaded;
				String target;
				String className;
				float sum;
				int length;
				long scramble;
				try {
					// Stays 0 unless one of the two instance calls returns normally. This flag
					// alone decides whether the static (String) fallbacks run.
					loaded = 0;
					long mix1 = 0L - (0L >>> 1 & 1L);
					long mix2 = (mix1 >>> 2 & 1L) + (1L & mix1);
					target = decodeValue("");
					// The qualified name com.linecorp.air.sdk.Api has 24 characters, so forward
					// and backward below hold 48 entries each, filled with their own indices.
					className = Api.class.getName();
					sum = 0.0F;
					length = className.length();
					long mix3 = (int) mix2 + (int) (mix2 >>> 32);
					scramble = (mix3 & 1L) << 8 | mix3 >>> 8 & 1L;
				} catch (Throwable e1) {
					e = e1;
					break failed;
				}
				loaderCall: {
					ClassLoader classLoader;
					int[] forward;
					Class clazz;
					int[] backward;
					int position;
					Object instance;
					long mix1;
					try {
						classLoader = Api.class.getClassLoader();
						forward = new int[className.length() * 2];
						for (int index = 0; index < forward.length; index++) {
							forward[index] = index;
						}
						clazz = Class.forName(decodeValue(""));
						backward = new int[className.length() * 2];
						for (int index = forward.length - 1; index >= 0; index--) {
							backward[index] = index;
						}
						Method method = clazz.getMethod(decodeValue(""));
						// With forward[0] and backward[0] both 0 and length 24, this writes -24
						// and then 0 into forward[25] and leaves position at 26.
						if (forward[0] == 0 && 0 <= backward[0]) {
							int next;
							if (backward[0] == 0 && length != 0) {
								next = length + 1;
								forward[next] = -length;
							} else {
								next = length;
							}
							if (length != 1) {
								position = next + 1;
								forward[next] = -0;
							} else {
								position = next;
							}
						} else {
							position = length;
						}
						// A null receiver works only for a static method; if the method is an
						// instance method, invoke throws and control leaves loaderCall with loaded
						// still 0. The result becomes the receiver for both register calls below.
						instance = method.invoke(null);
						long mix2 = (scramble & 1L) << 16 | scramble >>> 16 & 1L;
						mix1 = mix2 << 32 | mix2 >>> 32;
					} catch (Throwable e1) {
						// Any failure resolving the class, the no-argument method or the instance
						// skips both instance calls and goes straight to the static fallbacks.
						break loaderCall;
					}
					registerCall: {
						Throwable failure;
						try {
							Method declaredMethod;
							Method method = declaredMethod = clazz.getDeclaredMethod(decodeValue(""),
									ClassLoader.class, String.class);
							// Declared methods may be non-public, so access is enabled first. If
							// enabling access or the call throws, the catch tries the swapped
							// signature.
							declaredMethod.setAccessible(true);
							if (forward[0] == 0 && backward[0] >= 0) {
								int next;
								if (forward[0] != 1) {
									forward[0] = backward[0];
									if (backward[0] != 1) {
										next = position + 1;
										forward[position] = backward[next];
									} else {
										next = position;
									}
								} else {
									next = position;
								}
								if (forward[0] == 0 && backward[0] == 0) {
									int last = next + 1;
									forward[next] = -0;
								}
							}
							// Arguments follow the looked-up parameter order (ClassLoader,
							// String). Success sets loaded, which later ends the block at break
							// init.
							method.invoke(instance, classLoader, target);
							loaded = 1;
							long mix2 = mix1 + (mix1 >>> 8);
							long mix3 = mix2 + (mix2 >>> 16) & 1L;
							scramble = (mix3 & 1L) << 1 | mix3 >>> 1 & 1L;
							sum = 0.0F;
						} catch (Throwable e2) {
							long mix2 = (mix1 & 1L) << 2 | mix1 >>> 2 & 1L;
							scramble = (mix2 & 1L) << 4 | mix2 >>> 4 & 1L;
							fallbackCall: {
								try {
									// Same name lookup with the parameters swapped to (String,
									// ClassLoader). It is tried only after the first signature
									// failed to resolve or threw.
									Method declaredMethod = clazz.getDeclaredMethod(decodeValue(""),
											String.class, ClassLoader.class);
									if (backward[0] == 0 && backward[0] == forward[0] && backward[0] != forward[1]) {
										int next = length + 1;
										backward[length] = backward[0];
									}
									declaredMethod.setAccessible(true);
									declaredMethod.invoke(instance, target, classLoader);
									loaded = 1;
									long mix3 = (scramble >>> 8 & 1L) + (1L & scramble);
									scramble = (mix3 & 1L) << 8 | mix3 >>> 16 & 1L;
								} catch (Throwable e3) {
									// Both signatures failed, so loaded returns to 0 and the
									// static fallbacks will run.
									loaded = 0;
									break fallbackCall;
								}
								try {
									// Reached only after the swapped call succeeded; updateState
									// receives 96, the combined length of both arrays.
									updateState(forward.length + backward.length);
								} catch (Throwable e3) {
								}
							}
							int index = 0;
							try {
								for (; index < forward.length; index++) {
									sum = 0 + (sum + forward[index]);
								}
							} catch (Throwable e3) {
								failure = e3;
								break registerCall;
							}
						}
						int index = 0;
						float total = 0.0F;
						try {
							for (; index < backward.length; index++) {
								total = total + sum + backward[index];
							}
							// After a successful first-signature call, sum is 0 and total is 1128,
							// so the float division yields infinity and the cast sets length to
							// Integer.MAX_VALUE. Float division by zero does not throw.
							length = (int) (total / sum);
						} catch (Throwable e2) {
							failure = e2;
						}
					}
				}
				// Any successful instance call ends initialization here without touching the
				// static fallbacks.
				if (loaded != 0) {
					break init;
				}
				long mix1 = (scramble & 1L) << 16 | scramble >>> 16 & 1L;
				long mix2 = mix1 << 32 | mix1 >>> 32;
				try {
					// First static fallback: a (String) method called with the same decoded
					// target. A normal return ends initialization.
					Class<?> clazz = Class.forName(decodeValue(""));
					long mix3 = (int) mix2 + (int) (mix2 >>> 16);
					mix2 = (mix3 & 1L) << 8 | mix3 >>> 8 & 1L;
					Method method = clazz.getMethod(decodeValue(""), String.class);
					long mix4 = (int) mix2 + (int) (mix2 >>> 32);
					mix2 = (mix4 & 1L) << 8 | mix4 >>> 8 & 1L;
					method.setAccessible(true);
					long mix5 = mix2 + (mix2 >>> 8);
					long mix6 = mix5 + (mix5 >>> 16) & 1L;
					mix2 = (mix6 & 1L) << 1 | mix6 >>> 1 & 1L;
					method.invoke(null, target);
					long mix7 = (int) mix2 + (int) (mix2 >>> 32);
					mix2 = (mix7 & 1L) << 8 | mix7 >>> 8 & 1L;
					if (positiveOrOne(length) < 0 || positiveOrOne((int) mix2) < 0) {
						throw new RuntimeException();
					}
					break init;
				} catch (Throwable e1) {
					long mix3 = (int) mix2 + (int) (mix2 >>> 32);
					long mix4 = (mix3 & 1L) << 8 | mix3 >>> 8 & 1L;
					try {
						// Second static fallback, tried only after the first threw, with the same
						// (String) signature and target.
						Class<?> clazz = Class.forName(decodeValue(""));
						long mix5 = mix4 + (mix4 >>> 8);
						long mix6 = mix5 + (mix5 >>> 16) & 1L;
						long mix7 = (mix6 & 1L) << 1 | mix6 >>> 1 & 1L;
						Method method = clazz.getMethod(decodeValue(""), String.class);
						long mix8 = (int) mix7 + (int) (mix7 >>> 32);
						long mix9 = (mix8 & 1L) << 8 | mix8 >>> 8 & 1L;
						method.setAccessible(true);
						long mix10 = (int) mix9 + (int) (mix9 >>> 16);
						long mix11 = (mix10 & 1L) << 8 | mix10 >>> 8 & 1L;
						method.invoke(null, target);
						long mix12 = (mix11 & 1L) << 16 | mix11 >>> 16 & 1L;
						long mix13 = mix12 << 32 | mix12 >>> 32;
						break init;
					} catch (Throwable e2) {
						try {
							// Both fallbacks failed, so the last throwable goes to the log hook.
							// If logging itself throws, that throwable is logged once more at the
							// end of the block.
							logThrowable(e2);
							break init;
						} catch (Throwable e3) {
							e = e3;
						}
					}
				}
			}
			// Also reached when the opening decode step throws. A throwable escaping from here
			// would make class initialization fail.
			logThrowable(e);
		}
	}
	
	/**
	 * The method which is required to call to start the SDK.
	 *
	 * @param context A context object
	 * @param aos A callback listener object
	 * @param isDebug Value passed to the native initializer
	 * @param userId User identifier
	 * 
	 * @return Return 0 if it succeed and return -1 if an error occurs.
	 */
	public static int AirInitialize(Context context, OnAirCallbackListener aos, int isDebug, String userId) {
		// Returns 0 when the native start value equals storeCount's checksum, and -1 on a mismatch
		// or when any guarded step throws. Order matters: the listener is stored before
		// AirInitializeJni, the context and user-id hooks run before it, and debugEnabled is set
		// only after the comparison completes. Failures of invokeStringSetup and startSession are
		// swallowed; other throwables are reported with details through logError.
		long mix0 = isDebug;
		long mix1 = isDebug;
		long mix2 = -1486950671L;
		long mix3 = mix0 >>> 32;
		long mix4 = mix0 >>> 1 & 0x55555555L | (mix0 & 0x55555555L) << 1;
		// Absolute value of isDebug, used for its digit count: isDebug 0 gives "0", so step3
		// starts at 4. Integer.MIN_VALUE stays negative, and its 11 characters give 44.
		int step1 = isDebug >= 0 ? isDebug : -isDebug;
		Throwable e;
		int ret;
		failure: {
			caught: {
				int step3;
				String userIdValue;
				long mix5;
				try {
					step3 = String.valueOf(step1).length() * 4;
					// A null context skips both application-context hooks and leaves step3 at four
					// times the digit count.
					if (context != null) {
						step3 = (int) (step3 + mix4) + 1;
						Context applicationContext = context.getApplicationContext();
						long mix6 = ((((mix4 & 0xf0f0f0fL) << 4 | -1486950671L >>> 4 & 0xf0f0f0fL) >>> 8 & 0xff00ffL
								| (0xff00ffL & ~0x58a1110eL) << 8) & 0x55555555L) << 1
								| -1486950671L >>> 1 & 0x55555555L;
						// Both hooks receive the application context rather than the argument. A
						// throwable from getApplicationContext, or an Error from a hook, ends the
						// method with -1.
						loadWithContext(applicationContext);
						long mix7 = (mix6 & 1L) << 1 | mix6 >>> 1 & 1L;
						prepareContext(applicationContext);
						long mix8 = updateState((int) ((mix7 & 2L) << 1 | mix7 >>> 1 & 2L));
						long mix9 = (mix8 & 1L) << 1 | mix8 >>> 1 & 1L;
						mix4 = (mix9 & 1L) << 2 | mix9 >>> 2 & 1L;
					}
					// A null userId becomes empty for the Java hooks, while AirInitializeJni below
					// still receives the original, possibly null, value.
					if (userId == null) {
						userIdValue = "";
					} else {
						userIdValue = userId;
					}
					long mix6 = (mix4 & 1L) << 1 | mix4 >>> 4 & 0xf0f0f0fL;
					mix5 = (mix6 & 1L) << 1 | mix6 >>> 2 & 1L;
				} catch (Throwable e1) {
					e = e1;
					break caught;
				}
				try {
					// Failures here are swallowed, so user-id setup cannot stop initialization.
					invokeStringSetup(userIdValue);
					mix5 = (mix5 & 0xf0f0f0fL) << 4 | mix5 >>> 1 & 1L;
					startSession(userIdValue);
					mix5 = (mix5 & 1L) << 2 | mix5 >>> 1 & 1L;
				} catch (Throwable e1) {}
				long mix6 = mix5 >>> 4 & 0xf0f0f0fL | (mix5 & 0xf0f0f0fL) << 4;
				int step4 = isDebug >> 2;
				int step5 = step3 + 48;
				long mix7;
				int step6;
				int[][] table;
				int base;
				long nativeChecksum;
				int[] row;
				int step7;
				int step8;
				try {
					// Sizes the scratch table. With isDebug 0 and no context, step3 is 4 and step5
					// is 52, so step9 is 52 + 64 = 116 and table is int[4][29]. A negative size
					// would make Array.newInstance throw and end in -1.
					int step9 = step5 - (step3 / 64 - 2) * 32;
					mix7 = -508563266;
					// Stored before the native start, so reporting through the listener is active
					// for everything that follows, including callbacks made during
					// AirInitializeJni.
					Api.callbackListener = aos;
					step6 = isDebug >>> 16 | 0xbef00000;
					int step10 = 0x7fffffff & step6;
					step8 = (0x33333333 & step6) << 2 | step4 >>> 2 & 0x33333333;
					int[] dimensions = {4, step9 / 4};
					table = (int[][]) Array.newInstance(int.class, dimensions);
					base = positiveOrOne(step8);
					// The native start returns a long that must equal storeCount(context) for
					// success. A throwable here, such as an unlinked native method, ends in -1.
					nativeChecksum = Native.AirInitializeJni(context, isDebug, userId);
					row = new int[10];
					if (step3 <= 1) {
						step3 += 32;
					}
					step7 = 0;
				} catch (Throwable e1) {
					e = e1;
					break caught;
				}
				// Writes 16 * step7 + 2 into table[0][step7], that is 2 and 18. The inner loop
				// body runs once per pass.
				for (; step7 < 2; step7++) {
					if (step8 >= 2146435072) {
						step8 = (step8 & 0xff00ff) << 8 | step8 >>> 8 & 0xff00ff;
						mix2 = isDebug;
						mix7 = base;
					}
					int column = 0;
					while (column < 1) {
						try {
							long mix9 = positiveOrOne(column);
							mix7 = (mix9 & 0x55555555L) << 1 | mix9 >>> 1 & 0x55555555L;
							table[column][step7] = step7 * 8 + column * 2 + step7 * 8 + (column * 2 + 2);
							column++;
							continue;
						} catch (Throwable e1) {}
						break;
					}
					if (step4 < 0) {
						mix7 = -base;
					}
					mix7 = (mix7 & 0x33333333L) << 2 | mix7 >>> 2 & 0x33333333L;
				}
				checkFailed: {
					long mix9;
					finished: {
						int step9;
						matched: {
							long checksum;
							int step10;
							try {
								// Java-side checksum, compared with nativeChecksum in the next
								// branch. A throwable from storeCount, including an Error that
								// loadBuildTag does not catch, ends in -1.
								checksum = storeCount(context);
								int step11 = step3 >>> 1 & 0x55555555 | (0x55555555 & step3) << 1;
								int step12 = step11 >>> 16 | step3 << 16;
								step10 = 0;
								if (step4 < 0) {
									mix7 = -base;
								}
								mix9 = (mix7 & 0x33333333L) << 2 | mix7 >>> 2 & 0x33333333L;
								// Match path: the arithmetic inside only rewrites local mix
								// values. Setting step9 to 0 leads to the loop after matched and
								// to ret 0.
								if (nativeChecksum == checksum) {
									if (step8 < 1077280768) {
										long mix10;
										if (mix2 >= 0L) {
											mix10 = mix2;
										} else {
											mix10 = -mix2;
										}
										if (step8 < 1072693248) {
											mix10 = (2L * mix10 - mix10 * mix10 / (mix10 + 1L)) * mix6;
										}
										mix3 = (mix10 + mix10 / (mix10 - 1L)) * mix9;
									}
									if (step8 < 1082535490) {
										mix3 = (mix2 >= 0L ? mix2 : -mix2) * mix2;
										mix9 = mix9 >>> 8 & 0xff00ffL | (mix9 & 0xff00ffL) << 8;
									}
									long mix10 = step11 % step3;
									if (step8 >= 2146435072) {
										int step13 = step8 >>> 8 & 0xff00ff | (step8 & 0xff00ff) << 8;
										long mix11 = isDebug;
										mix9 = base;
									}
									step9 = 0;
									break matched;
								}
								if (step8 < 1082536910) {
									mix9 = (mix2 >= 0L ? mix2 : -mix2) * -1L;
									mix3 = step8 * isDebug * mix9;
								}
							} catch (Throwable e1) {
								e = e1;
								break checkFailed;
							}
							Throwable failureCause;
							mismatch: {
								String nativeValue;
								try {
									nativeValue = String.valueOf(nativeChecksum);
								} catch (Throwable e2) {
									failureCause = e2;
									break mismatch;
								}
								try {
									for (int length = nativeValue.length(); length < 1; length++) {
										row[length] = table[length][0];
									}
									// row holds zeros, so the XOR with row[0] leaves table[0][0]
									// at 2.
									for (int step11 = 0; step11 < 1; step11++) {
										table[step11][0] = row[step11] ^ table[step11][0];
									}
								} catch (Throwable e2) {}
								int step11 = 0;
								while (step11 < 2) {
									try {
										int step12 = table[step11][0];
										table[step11][0] = step12;
										step11++;
										continue;
									} catch (Throwable e2) {}
									break;
								}
								report: {
									String message;
									try {
										// The failure text starts with the native value followed
										// by a decoded string; the Java checksum is appended
										// below. For native 5 and Java 6422626, it reads "5", the
										// decoded string, then "6422626".
										message = nativeValue + decodeValue("");
										if (step8 >= 2146435072) {
											int step12 = (step8 & 0xff00ff) << 8 | step8 >>> 8 & 0xff00ff;
											mix2 = isDebug;
											mix9 = message.length();
										}
									} catch (Throwable e2) {
										failureCause = e2;
										step10 = 1;
										break report;
									}
									int step12 = 0;
									while (step12 < 1) {
										try {
											long mix10 = positiveOrOne(step12);
											mix9 = (mix10 & 0x55555555L) << 1 | mix10 >>> 1 & 0x55555555L;
											table[step12][0] = step12 * 2 + (step12 * 2 + 2);
											step12++;
											continue;
										} catch (Throwable e2) {}
										break;
									}
									step10 = 1;
									try {
										String fullMessage = message + String.valueOf(checksum);
										mix3 = mix2 - -1L;
										mix6 = fullMessage.length() + ((step6 >>> 8 & 0xff00ff) + mix3 | (0xff00ff & step6) << 8);
										step10 = 2;
										// Thrown and caught at once, so the message travels as a
										// Throwable to notifyError. step10 ends at 2.
										throw new RuntimeException(fullMessage);
									} catch (Throwable e2) {
										failureCause = e2;
									}
								}
							}
							long mix10 = step10 + 3;
							// Would run while step10 is below 5, but step10 - step3 is negative
							// whenever step3 is at least 3. The first access therefore throws, the
							// catch breaks the inner loop and the outer break ends the copy.
							copy: while (step10 < mix10) {
								int step11 = 0;
								while (true) {
									if (step11 >= 2) {
										step10++;
										continue copy;
									}
									mix9 = (mix9 & 0xf0f0f0fL) << 4 | mix9 >>> 4 & 0xf0f0f0fL;
									try {
										table[step11][step10] = table[step11][step10 - 1] ^ table[step11][step10 - step3];
										step11++;
									} catch (Throwable e2) {
										break;
									}
								}
								break;
							}
							try {
								// true only in AIR_PHASE_DEBUG. Otherwise the listener receives an
								// empty message, although the log hook still gets the full text.
								boolean includeDetails = AirPhase.AIR_PHASE_DEBUG == Api.currentPhase;
								long mix11 = mix2 - -1L;
								long mix12 = ((step6 >>> 8 & 0xff00ff) + mix3 | (0xff00ff & step6) << 8) + 1L;
								updateState((int) mix6 + step6 - (int) mix10 - (int) mix12);
								notifyError(failureCause, includeDetails);
								long mix13 = mix12 >>> 8 & 0xff00ffL | (mix12 & 0xff00ffL) << 8;
								mix9 = (mix13 & 0xf0f0f0fL) << 4 | mix13 >>> 4 & 0xf0f0f0fL;
							} catch (Throwable e2) {
								e = e2;
								break checkFailed;
							}
							try {
								mix9 = table[0][0] >>> 1 & 0x55555555 | (0x55555555L & nativeChecksum) << 1;
								mix9 = (row[0] & 0x33333333) << 2 | nativeChecksum >>> 2 & 0x33333333L;
								// A mismatch always yields -1. If this step threw, the catch also
								// sets -1 after one more updateState call.
								ret = -1;
								break finished;
							} catch (Throwable e2) {
								try {
									updateState((int) (step6 + mix6 + step10 + 4278190087L + mix10));
									ret = -1;
									break finished;
								} catch (Throwable e3) {
									e = e3;
									break checkFailed;
								}
							}
						}
						// Match path: writes 2 into table[0][0] once, then ret becomes 0.
						while (step9 < 1) {
							try {
								long mix10 = positiveOrOne(step9);
								mix9 = (mix10 & 0x55555555L) << 1 | mix10 >>> 1 & 0x55555555L;
								table[step9][0] = step9 * 2 + (step9 * 2 + 2);
								step9++;
								continue;
							} catch (Throwable e1) {}
							break;
						}
						ret = 0;
					}
					try {
						// Set on both the match and mismatch paths, so the lifecycle wrappers
						// report native failures after the first completed comparison.
						Api.debugEnabled = true;
						long mix10 = mix9 >>> 8 & 0xff00ffL | (mix3 & 0xff00ffL) << 8;
						// positiveOrOne never returns a negative value, so ret is what this method
						// returns.
						if (positiveOrOne(isDebug) < 0) {
							if (positiveOrOne((int) mix10) < 0) {
								return 1;
							}
							ret = 0;
						}
						return ret;
					} catch (Throwable e1) {
						e = e1;
						break failure;
					}
				}
			}
			// Reached from any caught throwable above. The throwable is reported with details
			// through logError, and the method returns -1.
			ret = -1;
		}
		int step3 = isDebug >>> 1 & 0x55555555 | (0x55555555 & isDebug) << 1;
		int step4 = isDebug >>> 16 | isDebug << 16;
		logError(e);
		int step5 = positiveOrOne(step3 + step4) < 0 ? 1 : updateState(step3);
		if (positiveOrOne(isDebug) < 0) {
			if (positiveOrOne(step5) < 0) {
				ret = 1;
			} else {
				ret = updateState(step3);
			}
		}
		return ret;
	}

	/**
	 * The method which is required to obtain SDK version
	 * @return SDK version
	 */
	public static String AirSdkVersion() {
		// Returns the native version text, or null when the native call throws. verifyState and
		// disposeSetup return the fixed values 2 and 286330917 and do not change the result.
		verifyState();
		String version = AirSdkVersionJni();
		disposeSetup();
		return version;
	}

	/**
	 * Registers the product and version
	 */
	public static int AirRegister(String product, int version) {
		// Any throwable in the try leaves -1. applyRegistration swallows its own reflective
		// failures, so in normal runs the native result decides the outcome.
		int ret = -1;
		
		try {
			verifyState();
			applyRegistration(product, version);
			refreshState();
			ret = registerJni(product, version);
		} catch (Throwable e) {
			logError(e);
		}
		
		return ret;
	}

	/**
	 * The method which is required to set a user id
	 */
	public static int AirSetUserId(String userId) {
		// Null becomes empty, so the stored field, both hooks and the native call all receive a
		// non-null string.
		if (userId == null) {
			userId = "";
		}

		Api.userId = userId;
		// One reflective hook runs before the native call and a second after it. Both swallow
		// their own failures, so the return value is the native one, or -1 when that call throws.
		storeUserIdHash(userId);
		int ret = setUserIdJni(userId);
		prepareUserId(userId);

		return ret;
	}

	/** The method which is required to set a numeric user id */
	public static int AirSetUserId(long userId) {
		verifyState();
		// Decimal text of the number, for example 42L becomes "42"; the String overload does the
		// rest.
		int ret = AirSetUserId(String.valueOf(userId));
		disposeSetup();
		return ret;
	}
	
	/**
	 * The method which is required to notify SDK that the application goes foreground
	 */
	public static int AirForeground() {
		disposeSetup();
		// Native failures here are reported only once AirInitialize has set debugEnabled. In
		// either case the result is -1.
		int ret = foregroundJni();
		refreshState();
		return ret;
	}
	
	/**
	 * The method which is required to notify SDK that the application goes background
	 */
	public static int AirBackground() {
		// updateState receives verifyState's fixed 2. The native result is returned as is, or -1
		// when the call throws.
		updateState(verifyState());
		refreshState();
		return backgroundJni();
	}

	/**
	 * The method which is required to notify SDK that the application goes active
	 */
	public static int AirActive() {
		refreshState();
		// Returns activeJni's result; verifyState afterwards does not alter it.
		int ret = activeJni();
		verifyState();
		return ret;
	}

	/**
	 * The method which is required to notify SDK that the application goes inactive
	 */
	public static int AirInactive() {
		// Both updateState calls receive fixed values, 286330917 and 2. The native result is
		// returned directly.
		updateState(disposeSetup());
		updateState(refreshState());
		return inactiveJni();
	}

	/**
	 * The method which checks the SDK status
	 */
	public static int AirInspect(Context context, int type, int isDebug) {
		int ret = -1;
		
		try {
			disposeSetup();
			// Returns the native result, or -1, which equals AIR_INSPECT_FAILURE, when the call
			// throws.
			ret = Native.AirInspectJni(context, type, isDebug);
			refreshState();
		} catch (Throwable e) {
			logError(e);
		}
		
		return ret;
	}
	
	/**
	 * The method which registers a callback listener which inspects error information
	 */
	public static int AirSetCallback(OnAirCallbackListener aos) {
		updateState(0);
		// Replaces any listener set by AirInitialize. Passing null stops both failure reports and
		// native callbacks from reaching a listener, since both check for null first. Always
		// returns 0.
		callbackListener = aos;
		updateState(501080052);
		return 0;
	}
	
	/**
	 * The method which passes values to the native callback handler
	 */
	public static int AirCallback(int arg1, int arg2, String arg3) {
		verifyState();
		// Forwards the three values unchanged; -1 when the native handler throws.
		int ret = callbackJni(arg1, arg2, arg3);
		disposeSetup();
		
		return ret;
	}

	/**
	 * The method which sets SDK phase
	 */
	public static int AirSetPhase(AirPhase phase) {
		disposeSetup();
		// phase must not be null: setPhase reads phase.code before its try block, so null raises
		// NullPointerException to the caller. The stored phase changes only when the native side
		// returns 0.
		int ret = setPhase(phase);
		verifyState();
		
		return ret;
	}

	/**
	 * The method which returns data in the SDK.
	 */
	public static String Reserved1() {
		String value = null;
		
		try {
			// null when the native call throws; the throwable is reported with details.
			value = Native.Reserved1Jni();
		} catch (Throwable e) {
			logError(e);
		}
		
		return value;
	}

	/**
	 * The method which passes data into the SDK.
	 */
	public static int Reserved2(Context context, int value) {
		int ret = -1;
		
		try {
			// -1 when the native call throws.
			ret = Native.Reserved2Jni(context, value);
		} catch (Throwable e) {
			logError(e);
		}
		
		return ret;
	}	

	/**
	 * The method which returns data in the SDK.
	 */
	public static String Reserved3(int value) {
		String ret = null;
		
		try {
			// null when the native call throws.
			ret = Native.Reserved3Jni(value);
		} catch (Throwable e) {
			logError(e);
		}
		
		return ret;
	}

	/**
	 * The method which passes data into the SDK.
	 */
	public static int Reserved4(int arg1, int arg2, String arg3) {
		int ret = -1;
		
		try {
			// -1 when the native call throws.
			ret = Native.Reserved4Jni(arg1, arg2, arg3);
		} catch (Throwable e) {
			logError(e);
		}
		
		return ret;
	}

	/**
	 * The method which returns data in the SDK.
	 */
	public static String Reserved5() {
		String ret = null;

		try {
			// Returns Native.sg()'s text, or null when that call throws.
			ret = Native.sg();
		} catch (Throwable e) {
			logError(e);
		}

		return ret;
	}

	/**
	 * The method which passes data into the SDK.
	 */
	public static int Reserved6(Context context, int value) {
		int ret = -1;

		try {
			// Returns Native.se's result, or -1 when that call throws.
			ret = Native.se(context, value);
		} catch (Throwable e) {
			logError(e);
		}

		return ret;
	}

	/**
	 * The method which checks the SDK status
	 */
	public static int AirCheck(int arg1, int arg2) {
		// The return value is exactly checkWithNative(arg1, arg2). The bit arithmetic around it
		// ends only in updateState, whose return value is ignored, and none of it can throw.
		int step2 = 1;
		int step3 = arg1 - (arg1 >> 1 & 1);
		int step4 = step3 | step3 >> 1;
		int step5 = step4 | step4 >> 2;
		int step6 = step5 + (step5 >> 8);
		int step7 = (step6 >> 16) + step6;
		int step8;
		if (step7 == 1) {
			step8 = 0;
		} else {
			step8 = 1;
		}
		if (step8 <= 0) {
			step8 = ~step8 >> 26 & 0x20;
		}
		if (step8 >> 16 == 0) {
			step8 <<= 17;
		}
		int step9 = step7 & 1;
		int step10 = step9 | step9 >> 4;
		int step11 = step10 | step10 >> 8;
		int step12 = step11 | step11 >> 16;
		int step13 = (step12 >> 2 & 1) + (step12 & 1);
		int step14 = step13 + (step13 >> 4) & 1;
		// step14 >> 32 on an int shifts by 0, because Java uses only the low five bits of an int
		// shift count, so this ORs step14 with itself.
		int step15 = step14 | step14 >> 32;
		int step16 = step15 - (step15 >>> 1);
		int step17 = step8 | step8 >> 4;
		int step18 = step17 | step17 >> 8;
		int step19 = step18 | step18 >> 16;
		int step20 = step19 - (step19 >>> 1);
		refreshState();
		if (step16 < 0) {
			step16 = 0;
		}
		int step21 = (step16 == 0 ? 1 : step16) >>> 1;
		if (step20 >> 16 == 0) {
			step2 = 2;
			step20 <<= 1;
		}
		int step22;
		if (step21 == 0) {
			step22 = arg2 + 1;
			step21--;
		} else {
			step22 = arg2;
		}
		if (step21 >>> 16 == 0) {
			step22 += 16;
			step21 <<= 16;
		}
		if (step21 >>> 1 == 0) {
			step22 += 8;
			step21 <<= 8;
		}
		verifyState();
		int ret = checkWithNative(arg1, arg2);
		if (step21 >>> 1 == 0) {
			step22 += 4;
			step21 <<= 4;
		}
		if (step21 >>> 30 == 0) {
			step22 += 2;
			step21 <<= 2;
		}
		int step23 = step22 - (step21 >>> 31);
		disposeSetup();
		if (step20 >> 1 == 0) {
			step2++;
			step20 <<= 8;
		}
		if (step20 >> 1 == 0) {
			step2 += 4;
			step20 <<= 4;
		}
		if (step20 >> 1 == 0) {
			step2 += 8;
			step20 <<= 1;
		}
		if (step20 >> 28 == 0) {
			step2 += 4;
			step20 <<= 4;
		}
		updateState(step2 + (step21 + step23) + step20);
		return ret;
	}

	// Native call to AirCheck
	private static int checkWithNative(int arg1, int arg2) {
		// Returns AirCheckJni's result, or -1 after logging when the call throws. The local bit
		// values only feed the failure-path updateState call.
		int step2 = 1;
		int step3;
		if (arg2 == 0) {
			step3 = 0;
		} else {
			step3 = 1;
		}
		if (step3 <= 0) {
			step3 = ~step3 >> 1 & 1;
		}
		if (step3 >> 1 == 0) {
			step3 <<= 1;
		}
		int step4 = step3 | step3 >> 1;
		int step5 = step4 | step4 >> 1;
		int step6 = (step5 & -step5) * 2 >>> 1;
		int step7 = step6 | step6 >> 1;
		int step8 = step7 | step7 >> 1;
		int step9 = step8 | step8 >> 1;
		int step10 = step9 - (step9 >>> 1);
		if (step10 >> 1 == 0) {
			step2 = 2;
			step10 <<= 1;
		}
		if (step10 <= 0) {
			step10 = ~step10 >> 1 & 1;
		}
		if (step10 >> 1 == 0) {
			step2++;
			step10 <<= 1;
		}
		if (step10 >> 1 == 0) {
			step2++;
			step10 <<= 1;
		}
		int ret;
		try {
			ret = Native.AirCheckJni(arg1, arg2);
			if (step10 >> 1 == 0) {
				step2++;
				step10 <<= 1;
			}
			int step12 = step2 - (step10 >>> 1);
			int step13 = step12 - (step12 >> 1 & 1);
			int step14 = (step13 >> 1 & 1) + (step13 & 1);
		} catch (Throwable e) {
			logError(e);
			int step12 = (step10 >> 4) + step10 & 1;
			int step13 = step12 + (step12 >> 8);
			updateState(step13 + (step13 >> 16) & 1);
			ret = -1;
		}
		return ret;
	}

	// Returns a native result for AirSetPhase and stores the phase when it succeeds
	private static int setPhase(AirPhase phase) {
		// Reading phase.code here, outside the try, is where a null phase throws.
		int code = phase.code;
		if (code <= 0) {
			code = ~code >> 26 & 0x20;
		}
		if (code >> 16 == 0) {
			code <<= 16;
		}
		int step0 = code | code >> 1;
		int step1 = step0 | step0 >> 2;
		int step2 = (step1 & -step1) * 72416175 >>> 26;
		int ret = -1;
		int step4 = step2 | step2 >> 4;
		int step5 = step4 | step4 >> 8;
		int step6 = step5 | step5 >> 16;
		int step7 = step6 - (step6 >>> 1);
		int step8 = step7 + 1;
		if (step7 >> 16 == 0) {
			step8 += 16;
			step7 <<= 16;
		}
		try {
			// The native side receives the raw code, 0 or 1. The enum is stored only on a 0
			// result, so a failed call keeps the previous phase.
			ret = Native.AirSetPhaseJni(phase.code);
			int step9;
			if (step7 <= 0) {
				step9 = ~step7 >> 26 & 0x20;
			} else {
				step9 = step7;
			}
			if (step9 >> 24 == 0) {
				step7 = step8 + 8;
				step9 <<= 8;
			} else {
				step7 = step8;
			}
			if (ret == 0) {
				int step10;
				if (step9 >> 28 == 0) {
					step7 += 4;
					step10 = step7;
					step7 = step9 << 4;
				} else {
					step10 = step7;
					step7 = step9;
				}
				Api.currentPhase = phase;
				if (step7 >> 30 == 0) {
					step10 += 2;
					step7 <<= 2;
				}
				step9 = step10 - (step7 >>> 31);
			}
			int step10 = step9 - (step9 >> 1 & 0x55555555);
			int step11 = (step10 >> 2 & 0x33333333) + (step10 & 0x33333333);
		} catch (Throwable e) {
			int step9 = step7 + (step7 >> 4) & 0xf0f0f0f;
			int step10 = step9 + (step9 >> 8);
			updateState(step10 + (step10 >> 16) & 0x3f);
			// On a throwable, ret stays -1 and currentPhase is unchanged; updateState runs before
			// the failure is reported.
			logError(e);
		}
		return ret;
	}

	// Returns a native result for AirCallback
	private static int callbackJni(int arg1, int arg2, String arg3) {
		// -1 when the native handler throws; the throwable is reported with details.
		int ret = -1;

		try {
			ret = Native.AirCallbackJni(arg1, arg2, arg3);
		} catch (Throwable e) {
			logError(e);
		}

		return ret;
	}

	// Returns a native result for AirRegister
	private static int registerJni(String product, int version) {
		// -1 when native registration throws.
		int ret = -1;

		try {
			ret = Native.AirRegisterJni(product, version);
		} catch (Throwable e) {
			logError(e);
		}

		return ret;
	}

	// Returns a native result for AirSetUserId
	private static int setUserIdJni(String userId) {
		// -1 when the native call throws.
		int ret = -1;

		try {
			ret = Native.AirSetUserIdJni(userId);
		} catch (Throwable e) {
			logError(e);
		}

		return ret;
	}

	// Returns a native result for AirForeground
	private static int foregroundJni() {
		int ret = -1;

		try {
			ret = Native.AirForegroundJni();
		} catch (Throwable e) {
			// Without debugEnabled the throwable is dropped silently; the return value is -1
			// either way.
			if (true == debugEnabled) {
				logError(e);
			}
		}

		return ret;
	}

	// Returns a native result for AirSdkVersion
	private static String AirSdkVersionJni() {
		// null when the native call throws.
		String version = null;

		try {
			version = Native.AirSdkVersionJni();
		} catch (Throwable e) {
			logError(e);
		}

		return version;
	}

	// Returns a native result for AirBackground
	private static int backgroundJni() {
		int ret = -1;
		
		try {
			ret = Native.AirBackgroundJni();
		} catch (Throwable e) {
			// Same gating as foregroundJni: reported only after AirInitialize set debugEnabled.
			if (true == debugEnabled) {
				logError(e);
			}
		}
		
		return ret;
	}

	// Returns a native result for AirActive
	private static int activeJni() {
		int ret = -1;
		
		try {
			ret = Native.AirActiveJni();
		} catch (Throwable e) {
			// Same debugEnabled gating; -1 on a throwable.
			if (true == debugEnabled) {
				logError(e);
			}
		}
		
		return ret;
	}

	// Returns a native result for AirInactive
	private static int inactiveJni() {
		int ret = -1;
		
		try {
			ret = Native.AirInactiveJni();
		} catch (Throwable e) {
			// Same debugEnabled gating; -1 on a throwable.
			if (true == debugEnabled) {
				logError(e);
			}
		}
		
		return ret;
	}
	
	// Returns a fixed marker value for Air APIs
	private static int disposeSetup() {
		// Always returns 286330917. positiveOrOne's result is at least 1, so the updateState
		// branch is not taken.
		if (positiveOrOne(286330917) < 0) {
			updateState(-1073741787);
		}
		return 286330917;
	}

	// Scrambles a constant and returns a fixed marker value
	private static int verifyState() {
		// Every input is a constant, so every call follows the same path and returns 2. The
		// updateState branch needs a negative positiveOrOne result and is not taken.
		int step0 = (0x1e000 & -122880) * 72416175 >>> 26;
		int step1 = step0 | step0 >> 4;
		int step2 = step1 | step1 >> 8;
		int step3 = step2 | step2 >> 16;
		int step4 = step3 - (step3 >>> 1);
		int step5 = 1;
		if (step4 >> 16 == 0) {
			step5 = 17;
			step4 <<= 16;
		}
		if (step4 <= 0) {
			step4 = ~step4 >> 26 & 0x20;
		}
		if (step4 >> 24 == 0) {
			step5 += 8;
			step4 <<= 8;
		}
		if (step4 >> 28 == 0) {
			step5 += 4;
			step4 <<= 4;
		}
		if (step4 >> 30 == 0) {
			step5 += 2;
			step4 <<= 2;
		}
		int step6 = step5 - (step4 >>> 31);
		int step7 = step6 - (step6 >> 1 & 0x55555555);
		int step8 = (step7 >> 2 & 0x33333333) + (step7 & 0x33333333);
		int step9 = step8 + (step8 >> 4) & 0xf0f0f0f;
		int step10 = step9 + (step9 >> 8);
		int step11 = step10 + (step10 >> 16) & 0x3f;
		if (positiveOrOne(step11) < 0) {
			step11 += 2;
			updateState(step11 - step5);
		}
		return 2;
	}

	// Scrambles a constant and returns a fixed marker value
	private static int refreshState() {
		// Same constant computation as verifyState; returns 2 on every call.
		int step0 = (0x1e000 & -122880) * 72416175 >>> 26;
		int step1 = step0 | step0 >> 4;
		int step2 = step1 | step1 >> 8;
		int step3 = step2 | step2 >> 16;
		int step4 = step3 - (step3 >>> 1);
		int step5 = 1;
		if (step4 >> 16 == 0) {
			step5 = 17;
			step4 <<= 16;
		}
		if (step4 <= 0) {
			step4 = ~step4 >> 26 & 0x20;
		}
		if (step4 >> 24 == 0) {
			step5 += 8;
			step4 <<= 8;
		}
		if (step4 >> 28 == 0) {
			step5 += 4;
			step4 <<= 4;
		}
		if (step4 >> 30 == 0) {
			step5 += 2;
			step4 <<= 2;
		}
		int step6 = step5 - (step4 >>> 31);
		int step7 = step6 - (step6 >> 1 & 0x55555555);
		int step8 = (step7 >> 2 & 0x33333333) + (step7 & 0x33333333);
		int step9 = step8 + (step8 >> 4) & 0xf0f0f0f;
		int step10 = step9 + (step9 >> 8);
		int step11 = step10 + (step10 >> 16) & 0x3f;
		if (positiveOrOne(step11) < 0) {
			updateState(step5 + (2 - step11));
		}
		return 2;
	}

	// Absolute value, with 1 in place of zero
	private static int positiveOrOne(int value) {
		// Absolute value with 0 mapped to 1, so the result is at least 1: -5 gives 5 and 0 gives
		// 1. Integer.MIN_VALUE, whose negation overflows back to itself, also gives 1, so every "<
		// 0" test on this result is false.
		if (value < 0) {
			value = -value;
		}
		return value <= 0 ? 1 : value;
	}

	// Scrambles the value and may store the result into the state field
	private static int updateState(int value) {
		// Any argument below the current state counts as 0.
		if (value < state) {
			value = 0;
		}
		if (value <= 0) {
			// 0 becomes 32, because ~0 is -1, an arithmetic shift by 26 keeps -1, and masking with
			// 0x20 leaves 32. Any negative value becomes 0, since its complement is at most 2^31 -
			// 1, which shifts down to at most 31. The same idiom recurs in the helpers below.
			value = ~value >> 26 & 0x20;
		}
		if (value >> 16 == 0) {
			value <<= 16;
		}
		int step1 = value | value >> 1;
		int step2 = step1 | step1 >> 2;
		int step3 = (step2 & -step2) * 72416175 >>> 26;
		int step4 = step3 | step3 >> 4;
		int step5 = step4 | step4 >> 8;
		int step6 = step5 | step5 >> 16;
		int step7 = step6 - (step6 >>> 1);
		int step8 = 1;
		if (step7 >> 16 == 0) {
			step8 = 17;
			step7 <<= 16;
		}
		if (step7 <= 0) {
			step7 = ~step7 >> 26 & 0x20;
		}
		if (step7 >> 24 == 0) {
			step8 += 8;
			step7 <<= 8;
		}
		if (step7 >> 28 == 0) {
			step8 += 4;
			step7 <<= 4;
		}
		if (step7 >> 30 == 0) {
			step8 += 2;
			step7 <<= 2;
		}
		int step9 = step8 - (step7 >>> 31);
		int step10 = step9 - (step9 >> 1 & 0x55555555);
		int step11 = (step10 >> 2 & 0x33333333) + (step10 & 0x33333333);
		int step12 = step11 + (step11 >> 4) & 0xf0f0f0f;
		int step13 = step12 + (step12 >> 8);
		int step14 = step13 + (step13 >> 16) & 0x3f;
		// state changes only when positiveOrOne returns a negative value, which it never does, so
		// the method returns state as it was.
		if (positiveOrOne(step14) < 0) {
			state = step14;
		}
		return state;
	}

	// Reports a failure to the log hook and the callback listener
	private static void logError(Throwable e) {
		// Always allows details, so the listener receives e.toString(); e must therefore be
		// non-null.
		notifyError(e, true);
	}

	private static void notifyError(Throwable e, boolean allowDetails) {
		// The log hook runs first. If a listener is set, it then gets AIR_CALLBACK_FAILED_CALLING,
		// 0 and either the throwable text or an empty string. Anything the listener throws
		// propagates to the caller, which in the wrappers means out of their catch blocks.
		logThrowable(e);
		if (callbackListener != null) {
			String message = true == allowDetails ? e.toString() : "";
			callbackListener.onAirCallback(AirCallbackType.AIR_CALLBACK_FAILED_CALLING, 0, message);
		}
	}

	// Passes the throwable text to a static (int, String) method looked up by encoded name
	private static Object logThrowable(Throwable e) {
		// Loads a class and finds a static (int, String) method by decoded names, calls it with 1
		// and e.toString(), and returns its result. Any Exception, including a null e reaching
		// toString, returns null, while Errors propagate. The hash-derived values only steer local
		// arithmetic.
		int isNull;
		if (e == null) {
			isNull = 1;
		} else {
			isNull = 0;
		}
		long hash;
		if (e == null) {
			hash = 1L;
		} else {
			hash = e.hashCode();
		}
		long mix1;
		if (1 >= hash) {
			long mix2 = hash << 1;
			if (isNull != 0) {
				mix1 = mix2 << 2;
			} else {
				mix1 = mix2 << 3;
			}
		} else {
			mix1 = 1L;
		}
		long mix2;
		if (isNull == 0 && isNull != 0) {
			mix2 = 1L << (int) ((mix1 << 2) + 2L - 1);
		} else {
			mix2 = mix1 - (1L << 1) << 0;
		}
		String className = decodeValue("");
		int step1 = (int) ((0 + mix2) * 1 - 1L);
		if (isNull == 1 && (--step1 < 0 ? 0 : isNull) == 1) {
			mix1 -= 1L;
			mix2 += mix1;
		}
		String methodName = decodeValue("");
		long mix3;
		long mix4;
		int step2;
		Object result;
		try {
			if (step1 > 0) {
				mix2 *= (long) step1;
			} else if (step1 < 0) {
				long mix5 = -step1;
				mix2 = mix5 * mix5;
				if (mix2 != 1L) {
					mix1 = mix2;
				}
			}
			if (mix1 + mix2 > mix2) {
				mix3 = step1;
			} else {
				step1--;
				long mix5 = step1;
				mix2 *= 10L;
				mix3 = mix2 * 10L;
			}
			// Uses the loader that loaded Api, so the hook class must be visible to it. A
			// ClassNotFoundException is an Exception and yields null.
			ClassLoader classLoader = Api.class.getClassLoader();
			int shift;
			for (shift = 2; shift >= 0; shift--) {
				mix3 = mix2 - (mix2 << shift);
				if (mix3 >= 0L) {
					mix2 = mix3;
				}
			}
			Class clazz = classLoader.loadClass(className);
			if (clazz == null) {
				return null;
			}
			int flag;
			if ((((mix2 < mix3 ? 1 : 0) != 0 ? mix2 : 0L) + mix3 > mix2 ? 1 : 0) == 0 && 0L >= mix2) {
				flag = 0;
			} else {
				flag = 1;
			}
			long mix5 = (flag != 0 ? 1L : mix2) * 10L;
			mix4 = mix3 * 10L;
			step2 = -shift;
			String message = e.toString();
			if (flag != 0) {
				step2 = -step2;
			}
			if (flag == 0) {
				step2++;
			}
			if (mix4 << 1 < mix4) {
				step2 = -step2;
			} else {
				step2++;
			}
			result = clazz.getMethod(methodName, int.class, String.class).invoke(null, 1, message);
		} catch (Exception e1) {
			return null;
		}
		try {
			if (positiveOrOne(step2) < 0) {
				result = updateState((int) mix3 + (int) mix4);
			}
			return result;
		} catch (Exception e1) {
			return result;
		}
	}

	// Returns the string result of a static method looked up by encoded name
	private static String loadBuildTag() {
		// Returns the String produced by a static no-argument method found by decoded names. The
		// result is empty when the lookup, call or cast throws an Exception, and a null return
		// passes through as null.
		int step0 = 17;
		String className = "";
		int step1 = 131072;
		try {
			className = decodeValue("");
			step1 = 69905;
		} catch (Exception e) {}
		String methodName = "";
		try {
			methodName = decodeValue("");
		} catch (Exception e) {}
		if (step1 >> 16 == 0) {
			step1 <<= 16;
		} else {
			step0 = 1;
		}
		int step2 = 1;
		String result = "";
		int step3 = 64;
		try {
			ClassLoader classLoader = Api.class.getClassLoader();
			step2 = 25;
			step3 = 1073741824;
			Class clazz = classLoader.loadClass(className);
			if (clazz != null) {
				if (step1 >> 24 == 0) {
					step0 += 8;
					step1 <<= 8;
				}
				if (step1 >> 28 == 0) {
					step0 += 4;
					step1 <<= 4;
				}
				// A non-String result raises ClassCastException, which is an Exception and so
				// leaves the empty default.
				result = (String) clazz.getMethod(methodName).invoke(null);
				if (step1 >> 24 == 0) {
					step1 <<= 8;
					step0 += 8;
				}
				if (step1 >> 28 == 0) {
					step0 += 4;
					step1 <<= 4;
				}
				step2 = updateState(step0);
			} else {
				step2 = 25;
				result = "";
			}
			step3 = 1073741824;
		} catch (Exception e) {}
		if (positiveOrOne(step2) < 0) {
			updateState(step3 + step1 + step2);
			result = String.valueOf(step3);
		}
		return result;
	}

	// Adler-32 checksum of the looked-up string and the OS release
	private static long storeCount(Context context) {
		// 1 is also the Adler-32 value of empty input. It is returned unchanged when the bytes
		// cannot be produced.
		long checksum = 1L;
		int step0;
		// The context only seeds local arithmetic, so a null context still yields a checksum.
		if (context == null) {
			step0 = 0;
		} else {
			step0 = context.hashCode();
		}
		if (step0 <= 0) {
			step0 = ~step0 >> 26 & 0x20;
		}
		if (step0 >> 16 == 0) {
			step0 <<= 16;
		}
		String buildTag = loadBuildTag();
		int step1 = step0 | step0 >> 1;
		int step2 = step1 | step1 >> 2;
		int step3 = (step2 & -step2) * 72416175 >>> 26;
		String release = Build.VERSION.RELEASE;
		int step4 = step3 | step3 >> 4;
		int step5 = step4 | step4 >> 8;
		int step6 = step5 | step5 >> 16;
		int step7 = step6 - (step6 >>> 1);
		// The checksummed text is the looked-up tag followed by the OS release, so a change in
		// either changes the value.
		String buildInfo = buildTag + release;
		int step8 = 1;
		if (step7 >> 16 == 0) {
			step8 = 17;
			step7 <<= 16;
		}
		byte[] buff = null;
		if (step7 <= 0) {
			step7 = ~step7 >> 26 & 0x20;
		}
		if (step7 >> 24 == 0) {
			step8 += 8;
			step7 <<= 8;
		}
		try {
			// The bytes use the charset named by a decoded string. If getBytes throws, buff stays
			// null and the checksum stays 1.
			buff = buildInfo.getBytes(decodeValue(""));
			if (step7 >> 28 == 0) {
				step8 += 4;
				step7 <<= 4;
			}
		} catch (Throwable e) {}
		if (buff != null) {
			if (step7 >> 30 == 0) {
				step8 += 2;
				step7 <<= 2;
			}
			int step9 = step8 - (step7 >>> 31);
			Adler32 adler = new Adler32();
			int step10 = step9 - (step9 >> 1 & 0x55555555);
			int step11 = (step10 >> 2 & 0x33333333) + (step10 & 0x33333333);
			adler.update(buff);
			int step12 = step11 + (step11 >> 4) & 0xf0f0f0f;
			int step13 = step12 + (step12 >> 8);
			int step14 = step13 + (step13 >> 16) & 0x3f;
			// Adler-32 over the bytes: for the single byte 'a' (97), A = 1 + 97 = 98 and B = 98,
			// so getValue returns 98 * 65536 + 98 = 6422626.
			checksum = adler.getValue();
			if (positiveOrOne(step14) < 0) {
				updateState(step8 + step14);
				checksum = step14;
			}
		}
		return checksum;
	}

	// Decodes an encoded string for other classes of the package
	protected static String decode(String value) {
		// Package-level access to decodeValue; returns an empty string whenever decoding fails.
		return decodeValue(value);
	}

	// Calls the (String, int) method looked up by encoded name
	private static void applyRegistration(String product, int version) {
		// Makes two independent reflective calls, each in its own catch that swallows any
		// throwable. The first calls a static no-argument method, the second a declared (String,
		// int) method with product and version.
		int marker = 0;
		if (product != null) {
			marker = product.hashCode();
		}
		try {
			Method method = Class.forName(decodeValue("")).getMethod(decodeValue(""));
			method.setAccessible(true);
			marker = 69905;
			method.invoke(null);
			marker = 69905;
		} catch (Throwable e) {}
		try {
			Class<?> clazz = Class.forName(decodeValue(""));
			Method declaredMethod = clazz.getDeclaredMethod(decodeValue(""), String.class, int.class);
			declaredMethod.setAccessible(true);
			Class[] interfaces = clazz.getInterfaces();
			marker = 69905;
			// The Class[] of interfaces is passed as the receiver. Method.invoke ignores the
			// receiver for a static method, while an instance method would reject it and the
			// failure would be swallowed.
			declaredMethod.invoke(interfaces, product, version);
			marker = 69905;
		} catch (Throwable e) {}
		if (positiveOrOne(marker) < 0) {
			updateState(marker);
		}
	}

	// Hashes the user id and passes it to the user id hook
	private static int storeUserIdHash(String userId) {
		// Returns 286330880 + hash + 24 with int wrap-around; for "a", whose hashCode is 97, that
		// is 286331001. The hook's failures never reach the caller.
		int hash = (userId != null ? userId.hashCode() : 0) + 16 + 8;
		try {
			storeUserIdHook(userId);
		} catch (Throwable e) {}
		int result = 286330880 + (hash + 0);
		if (positiveOrOne(result) < 0) {
			updateState(result);
		}
		return result;
	}

	// Returns app version name
	private static String getAppVersion(Context context) {
		String results;
		// An empty string stands for a null context; otherwise the result is versionName of this
		// app's own package, which can itself be null.
		if (context == null) {
			results = "";
		} else {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = null;
			try {
				info = manager.getPackageInfo(context.getPackageName(), 0);
			} catch (Throwable e) {}
			results = info.versionName;
		}
		return results;
	}

	// Hashes the context and runs the context hook
	private static int prepareContext(Context context) {
		int hashCode;
		// Returns context.hashCode() + 1, or 1 for null. configureContext runs with its throwables
		// swallowed, and the remaining arithmetic only feeds an updateState branch that
		// positiveOrOne never opens.
		if (context != null) {
			hashCode = context.hashCode();
		} else {
			hashCode = 0;
		}
		int result = hashCode + 1;
		if (hashCode <= 0) {
			hashCode = ~hashCode >> 26 & 0x20;
		}
		if (hashCode >> 16 == 0) {
			hashCode <<= 16;
		}
		int step1 = hashCode | hashCode >> 1;
		int step2 = step1 | step1 >> 2;
		int step3 = (step2 & -step2) * 72416175 >>> 26;
		int step4 = step3 | step3 >> 4;
		int step5 = step4 | step4 >> 8;
		int step6 = step5 | step5 >> 16;
		int step7 = step6 - (step6 >>> 1);
		int step8 = 1;
		if (step7 >> 16 == 0) {
			step8 = 17;
			step7 <<= 16;
		}
		if (step7 <= 0) {
			step7 = ~step7 >> 26 & 0x20;
		}
		if (step7 >> 24 == 0) {
			step8 += 8;
			step7 <<= 8;
		}
		if (step7 >> 28 == 0) {
			step8 += 4;
			step7 <<= 4;
		}
		if (step7 >> 30 == 0) {
			step8 += 2;
			step7 <<= 2;
		}
		int step9 = step8 - (step7 >>> 31);
		int step10 = step9 - (step9 >> 1 & 0x55555555);
		int step11 = (step10 >> 2 & 0x33333333) + (step10 & 0x33333333);
		try {
			configureContext(context);
		} catch (Throwable e) {}
		int step12 = step11 + (step11 >> 4) & 0xf0f0f0f;
		int step13 = step12 + (step12 >> 8);
		int step14 = step13 + (step13 >> 16) & 0x3f;
		if (positiveOrOne(step14) < 0) {
			updateState(step8 + (step14 - result));
		}
		return result;
	}

	// Hashes the user id and runs the string hook
	private static int prepareUserId(String userId) {
		int hashCode;
		// Returns userId.hashCode() + 1, so "a" gives 98, after invokeStringHook runs with its
		// throwables swallowed.
		if (userId != null) {
			hashCode = userId.hashCode();
		} else {
			hashCode = 0;
		}
		int result = hashCode + 1;
		if (hashCode <= 0) {
			hashCode = ~hashCode >> 26 & 0x20;
		}
		if (hashCode >> 16 == 0) {
			hashCode <<= 16;
		}
		int step1 = hashCode | hashCode >> 1;
		int step2 = step1 | step1 >> 2;
		int step3 = (step2 & -step2) * 72416175 >>> 26;
		int step4 = step3 | step3 >> 4;
		int step5 = step4 | step4 >> 8;
		int step6 = step5 | step5 >> 16;
		int step7 = step6 - (step6 >>> 1);
		int step8 = 1;
		if (step7 >> 16 == 0) {
			step8 = 17;
			step7 <<= 16;
		}
		if (step7 <= 0) {
			step7 = ~step7 >> 26 & 0x20;
		}
		if (step7 >> 24 == 0) {
			step8 += 8;
			step7 <<= 8;
		}
		if (step7 >> 28 == 0) {
			step8 += 4;
			step7 <<= 4;
		}
		if (step7 >> 30 == 0) {
			step8 += 2;
			step7 <<= 2;
		}
		int step9 = step8 - (step7 >>> 31);
		int step10 = step9 - (step9 >> 1 & 0x55555555);
		int step11 = (step10 >> 2 & 0x33333333) + (step10 & 0x33333333);
		try {
			invokeStringHook(userId);
		} catch (Throwable e) {}
		int step12 = step11 + (step11 >> 4) & 0xf0f0f0f;
		int step13 = step12 + (step12 >> 8);
		int step14 = step13 + (step13 >> 16) & 0x3f;
		if (positiveOrOne(step14) < 0) {
			updateState(step14 + result);
		}
		return result;
	}

	// Hashes the user id and runs the session hook
	private static int startSession(String userId) {
		int hashCode;
		// Returns hashCode + 1 like prepareUserId, but runs invokeSessionHook last, after the
		// arithmetic.
		if (userId != null) {
			hashCode = userId.hashCode();
		} else {
			hashCode = 0;
		}
		int result = hashCode + 1;
		if (hashCode <= 0) {
			hashCode = ~hashCode >> 26 & 0x20;
		}
		if (hashCode >> 16 == 0) {
			hashCode <<= 16;
		}
		int step1 = hashCode | hashCode >> 1;
		int step2 = step1 | step1 >> 2;
		int step3 = (step2 & -step2) * 1 >>> 26;
		int step4 = step3 | step3 >> 4;
		int step5 = step4 | step4 >> 8;
		int step6 = step5 | step5 >> 16;
		int step7 = step6 - (step6 >>> 1);
		int step8 = 1;
		if (step7 >> 16 == 0) {
			step8 = 17;
			step7 <<= 16;
		}
		if (step7 <= 0) {
			step7 = ~step7 >> 26 & 0x20;
		}
		if (step7 >> 24 == 0) {
			step8 += 8;
			step7 <<= 8;
		}
		if (step7 >> 28 == 0) {
			step8 += 4;
			step7 <<= 4;
		}
		if (step7 >> 30 == 0) {
			step8 += 2;
			step7 <<= 2;
		}
		int step9 = step8 - (step7 >>> 31);
		int step10 = step9 - (step9 >> 1 & 1);
		int step11 = (step10 >> 2 & 1) + (step10 & 1);
		int step12 = step11 + (step11 >> 4) & 1;
		int step13 = step12 + (step12 >> 8);
		int step14 = step13 + (step13 >> 16) & 1;
		if (positiveOrOne(step14) < 0) {
			updateState(step14 + step14 + result - step14);
		}
		try {
			invokeSessionHook(userId);
		} catch (Throwable e) {}
		return result;
	}

	// Calls a static (Context) method looked up by encoded name
	private static Object loadWithContext(Context context) {
		// Invokes a static (Context) method, found by decoded names through this class's loader,
		// with the given context and returns its result. It returns null when loading, lookup or
		// the call throws an Exception. A non-null context's hashCode only seeds local arithmetic.
		long mix0 = 0L - (0L >>> 1 & 0x5555555555555555L);
		long seed = (0x3333333333333333L & mix0) + (mix0 >>> 2 & 0x3333333333333333L);
		String className = "";
		int high = (int) (seed >>> 32);
		resolve: {
			Exception e;
			if (context != null) {
				try {
					seed = context.hashCode();
				} catch (Exception e1) {
					e = e1;
					break resolve;
				}
			}
			long mix2 = high + (int) seed;
			seed = (mix2 & 0xff00ff00ff00ffL) << 8 | mix2 >>> 8 & 0xff00ff00ff00ffL;
			try {
				className = decodeValue("");
			} catch (Exception e1) {
				e = e1;
			}
		}
		String methodName = "";
		long mix2 = (seed & 0xffff0000ffffL) << 16 | seed >>> 16 & 0xffff0000ffffL;
		long mix3 = mix2 >>> 32 | mix2 << 32;
		try {
			methodName = decodeValue("");
		} catch (Exception e) {}
		long mix4 = mix3 + (mix3 >>> 8);
		long mix5 = mix4 + (mix4 >>> 16) & 0x7fL;
		long mix6 = (mix5 & 0x5555555555555555L) << 1 | mix5 >>> 1 & 0x5555555555555555L;
		long mix7;
		Object result;
		int check;
		try {
			ClassLoader classLoader = Api.class.getClassLoader();
			long mix8 = mix6 >>> 2 & 0x3333333333333333L | (mix6 & 0x3333333333333333L) << 2;
			long mix9 = (mix8 & 0xf0f0f0f0f0f0f0fL) << 4 | mix8 >>> 4 & 0xf0f0f0f0f0f0f0fL;
			Class clazz = classLoader.loadClass(className);
			long mix10 = (mix9 >>> 4 & 0xf0f0f0fL) + (0xf0f0f0fL & mix9);
			long mix11 = (mix10 & 0xff00ff00ff00ffL) << 8 | mix10 >>> 8 & 0xff00ff00ff00ffL;
			if (clazz == null) {
				return null;
			}
			long mix12 = (mix11 & 0xffff0000ffffL) << 16 | mix11 >>> 16 & 0xffff0000ffffL;
			mix7 = mix12 << 32 | mix12 >>> 32;
			result = clazz.getMethod(methodName, Context.class).invoke(null, context);
			check = (int) mix7;
		} catch (Exception e) {
			return null;
		}
		try {
			if (positiveOrOne(check) < 0) {
				updateState((int) mix7);
			}
			return result;
		} catch (Exception e) {
			return result;
		}
	}

	// Calls a static (int, Context) method looked up by encoded name, with a fallback
	private static void configureContext(Context context) {
		// Tries a static (int, Context) method with the arguments 0 and context. On any Exception,
		// it calls configureContextFallback, which tries a (Context) method instead. Errors are
		// not caught here, but prepareContext catches them.
		int size;
		if (context == null) {
			size = 20;
		} else {
			size = 10;
		}
		double[] scales = new double[size];
		int[] dimensions = {size, size};
		// The matrix starts zero-filled, so the ratio passes divide 0.0 by 0.0 and later write NaN
		// into row 0. Floating-point division does not throw and comparisons with NaN are false,
		// so pivot stays 0 and the scales stay 0. Indices stay below 2 against a size of at least
		// 10, so only the reflective steps can throw.
		double[][] matrix = (double[][]) Array.newInstance(double.class, dimensions);
		int pivot = 0;
		int[] order = new int[size];
		for (int row = 0; row < 1; row++) {
			order[row] = row;
		}
		for (int row = 0; row < 1; row++) {
			double rowMax = 0.0;
			int column = 0;
			while (column < 1) {
				double abs = Math.abs(matrix[row][column]);
				if (!(abs > rowMax)) {
					abs = rowMax;
				}
				column++;
				rowMax = abs;
			}
			scales[row] = rowMax;
		}
		String className = decodeValue("");
		int row = 1;
		double best = 0.0;
		while (row < 2) {
			double ratio = matrix[order[row]][0] / scales[order[row]];
			if (ratio > best) {
				pivot = row;
			} else {
				ratio = best;
			}
			row++;
			best = ratio;
		}
		int swap = order[0];
		order[0] = order[pivot];
		order[pivot] = swap;
		String methodName = decodeValue("");
		for (int target = 1; target < 2; target++) {
			double factor = matrix[order[target]][0] / matrix[order[0]][0];
			matrix[order[target]][0] = factor;
			for (int column = 1; column < 2; column++) {
				matrix[order[target]][column] -= matrix[order[0]][column] * factor;
			}
		}
		int index = 0;
		int fallbackIndex = 0;
		try {
			for (; index < 1; index++) {
				double rowMax = 0.0;
				int column = 0;
				while (column < 1) {
					double abs = Math.abs(matrix[index][column]);
					if (!(abs > rowMax)) {
						abs = rowMax;
					}
					column++;
					rowMax = abs;
				}
				scales[index] = rowMax;
			}
			ClassLoader classLoader = Api.class.getClassLoader();
			int candidate = 1;
			while (candidate < 2) {
				double ratio = matrix[order[candidate]][0] / scales[order[candidate]];
				if (ratio > best) {
					pivot = candidate;
				} else {
					ratio = best;
				}
				candidate++;
				best = ratio;
			}
			double limit = Math.min(pivot, size);
			Class clazz = classLoader.loadClass(className);
			for (int target = 1; target < 2; target++) {
				double factor = matrix[order[target]][0] / matrix[order[0]][0];
				matrix[order[target]][0] = factor;
				for (int column = 0; column < 1; column++) {
					matrix[order[target]][column] -= matrix[order[0]][column] * factor;
				}
			}
			if (clazz != null) {
				for (int target = 0; target < 2; target++) {
					double rowMax = 0.0;
					int column = 0;
					while (column < 2) {
						double abs = Math.abs(matrix[target][column]);
						if (!(abs > rowMax)) {
							abs = rowMax;
						}
						column++;
						rowMax = abs;
					}
					scales[target] = rowMax;
					size = (int) scales[target];
				}
				clazz.getMethod(methodName, int.class, Context.class).invoke(null, 0, context);
				if (positiveOrOne(size) < 0) {
					updateState(pivot);
				}
			}
		} catch (Exception e) {
			for (; fallbackIndex < 2; fallbackIndex++) {
				double rowMax = 0.0;
				int column = 0;
				while (column < 2) {
					double abs = Math.abs(matrix[fallbackIndex][column]);
					if (!(abs > rowMax)) {
						abs = rowMax;
					}
					column++;
					rowMax = abs;
				}
				scales[fallbackIndex] = rowMax;
				size = (int) scales[fallbackIndex];
			}
			// Runs for any Exception in the try: a missing class or method, or an exception thrown
			// by the invoked method and wrapped by reflection.
			configureContextFallback(context, size);
		}
	}

	// Calls a static (Context) method looked up by encoded name
	private static void configureContextFallback(Context context, int value) {
		// Same scratch-matrix routine, then a static (Context) method found by decoded names.
		// Every Exception is swallowed, so a failure here leaves no report.
		int size;
		if (context == null) {
			size = 20;
		} else {
			size = 10;
		}
		double[] scales = new double[size];
		int[] dimensions = {size, size};
		double[][] matrix = (double[][]) Array.newInstance(double.class, dimensions);
		int pivot = 0;
		int[] order = new int[size];
		for (int row = 0; row < 1; row++) {
			order[row] = row;
		}
		for (int row = 0; row < 1; row++) {
			double rowMax = 0.0;
			int column = 0;
			while (column < 1) {
				double abs = Math.abs(matrix[row][column]);
				if (!(abs > rowMax)) {
					abs = rowMax;
				}
				column++;
				rowMax = abs;
			}
			scales[row] = rowMax;
		}
		String className = decodeValue("");
		int row = 1;
		double best = 0.0;
		while (row < 2) {
			double ratio = matrix[order[row]][0] / scales[order[row]];
			if (ratio > best) {
				pivot = row;
			} else {
				ratio = best;
			}
			row++;
			best = ratio;
		}
		int swap = order[0];
		order[0] = order[pivot];
		order[pivot] = swap;
		String methodName = decodeValue("");
		for (int target = 1; target < 2; target++) {
			double factor = matrix[order[target]][0] / matrix[order[0]][0];
			matrix[order[target]][0] = factor;
			for (int column = 1; column < 2; column++) {
				matrix[order[target]][column] -= matrix[order[0]][column] * factor;
			}
		}
		int index = 0;
		try {
			for (; index < 1; index++) {
				double rowMax = 0.0;
				int column = 0;
				while (column < 1) {
					double abs = Math.abs(matrix[index][column]);
					if (!(abs > rowMax)) {
						abs = rowMax;
					}
					column++;
					rowMax = abs;
				}
				scales[index] = rowMax;
			}
			ClassLoader classLoader = Api.class.getClassLoader();
			int candidate = 1;
			while (candidate < 2) {
				double ratio = matrix[order[candidate]][0] / scales[order[candidate]];
				if (ratio > best) {
					pivot = candidate;
				} else {
					ratio = best;
				}
				candidate++;
				best = ratio;
			}
			double limit = Math.min(pivot, size);
			Class clazz = classLoader.loadClass(className);
			for (int target = 1; target < 2; target++) {
				double factor = matrix[order[target]][0] / matrix[order[0]][0];
				matrix[order[target]][0] = factor;
				for (int column = 0; column < 1; column++) {
					matrix[order[target]][column] -= matrix[order[0]][column] * factor;
				}
			}
			if (clazz != null) {
				for (int target = 0; target < 2; target++) {
					double rowMax = 0.0;
					int column = 0;
					while (column < 2) {
						double abs = Math.abs(matrix[target][column]);
						if (!(abs > rowMax)) {
							abs = rowMax;
						}
						column++;
						rowMax = abs;
					}
					scales[target] = rowMax;
					size = (int) scales[target];
				}
				clazz.getMethod(methodName, Context.class).invoke(null, context);
				if (positiveOrOne(size) < 0) {
					updateState(pivot);
				}
			}
		} catch (Exception e) {}
	}

	// Calls a static (String) method looked up by encoded name
	private static void invokeStringSetup(String userId) {
		// Calls a static (String) method, found by decoded names, with userId. The matrix passes
		// before it cannot throw with these bounds, and any Exception from the lookup or call is
		// swallowed.
		int size;
		if (userId == null) {
			size = 15;
		} else {
			size = 5;
		}
		double[] scales = new double[size];
		int[] dimensions = {size, size};
		double[][] matrix = (double[][]) Array.newInstance(double.class, dimensions);
		int pivot = 0;
		int[] order = new int[size];
		for (int row = 0; row < 2; row++) {
			order[row] = row;
		}
		for (int row = 0; row < 1; row++) {
			double rowMax = 0.0;
			int column = 0;
			while (column < 2) {
				double abs = Math.abs(matrix[row][column]);
				if (!(abs > rowMax)) {
					abs = rowMax;
				}
				column++;
				rowMax = abs;
			}
			scales[row] = rowMax;
		}
		String className = decodeValue("");
		int row = 0;
		double best = 0.0;
		while (row < 2) {
			double ratio = matrix[order[row]][0] / scales[order[row]];
			if (ratio > best) {
				pivot = row;
			} else {
				ratio = best;
			}
			row++;
			best = ratio;
		}
		int swap = order[0];
		order[0] = order[pivot];
		order[pivot] = swap;
		String methodName = decodeValue("");
		for (int target = 0; target < 1; target++) {
			double factor = matrix[order[target]][0] / matrix[order[0]][0];
			matrix[order[target]][0] = factor;
			for (int column = 1; column < 2; column++) {
				matrix[order[target]][column] -= matrix[order[0]][column] * factor;
			}
		}
		int index = 0;
		try {
			for (; index < 1; index++) {
				double rowMax = 0.0;
				int column = 0;
				while (column < 1) {
					double abs = Math.abs(matrix[index][column]);
					if (!(abs > rowMax)) {
						abs = rowMax;
					}
					column++;
					rowMax = abs;
				}
				scales[index] = rowMax;
			}
			ClassLoader classLoader = Api.class.getClassLoader();
			int candidate = 0;
			while (candidate < 2) {
				double ratio = matrix[order[candidate]][0] / scales[order[candidate]];
				if (ratio > best) {
					pivot = candidate;
				} else {
					ratio = best;
				}
				candidate++;
				best = ratio;
			}
			Class clazz = classLoader.loadClass(className);
			for (int target = 1; target < 2; target++) {
				double factor = matrix[order[target]][0] / matrix[order[0]][0];
				matrix[order[target]][0] = factor;
				for (int column = 1; column < 2; column++) {
					matrix[order[target]][column] -= matrix[order[0]][column] * factor;
				}
			}
			if (clazz != null) {
				for (int target = 0; target < 2; target++) {
					double rowMax = 0.0;
					int column = 0;
					while (column < 2) {
						double abs = Math.abs(matrix[target][column]);
						if (!(abs > rowMax)) {
							abs = rowMax;
						}
						column++;
						rowMax = abs;
					}
					scales[target] = rowMax;
					size = (int) scales[target];
				}
				clazz.getMethod(methodName, String.class).invoke(null, userId);
				if (positiveOrOne(size) < 0) {
					updateState(size - pivot);
				}
			}
		} catch (Exception e) {}
	}

	// Calls a static (String) method looked up by encoded name
	private static void storeUserIdHook(String userId) {
		// Calls a static (String) method with userId. After the zero-matrix passes, both size and
		// pivot are 0, so updateState receives 0.
		int size;
		if (userId == null) {
			size = 10;
		} else {
			size = 5;
		}
		double[] scales = new double[size];
		int[] dimensions = {size, size};
		double[][] matrix = (double[][]) Array.newInstance(double.class, dimensions);
		int pivot = 0;
		int[] order = new int[size];
		for (int row = 0; row < 1; row++) {
			double rowMax = 0;
			int column = 0;
			while (column < 1) {
				double abs = Math.abs(matrix[row][column]);
				if (!(abs > rowMax)) {
					abs = rowMax;
				}
				column++;
				rowMax = abs;
			}
			scales[row] = rowMax;
		}
		String className = decodeValue("");
		int row = 0;
		double best = 0.0;
		while (row < 1) {
			double ratio = matrix[order[row]][0] / scales[order[row]];
			if (ratio > best) {
				pivot = row;
			} else {
				ratio = best;
			}
			row++;
			best = ratio;
		}
		int swap = order[0];
		order[0] = order[pivot];
		order[pivot] = swap;
		String methodName = decodeValue("");
		for (int target = 1; target < 2; target++) {
			double factor = matrix[order[target]][0] / matrix[order[0]][0];
			matrix[order[target]][0] = factor;
			for (int column = 0; column < 1; column++) {
				matrix[order[target]][column] -= matrix[order[0]][column] * factor;
			}
		}
		int index = 0;
		try {
			for (; index < 1; index++) {
				double rowMax = 0.0;
				int column = 0;
				while (column < 1) {
					double abs = Math.abs(matrix[index][column]);
					if (!(abs > rowMax)) {
						abs = rowMax;
					}
					column++;
					rowMax = abs;
				}
				scales[index] = rowMax;
			}
			ClassLoader classLoader = Api.class.getClassLoader();
			int candidate = 1;
			while (candidate < 2) {
				double ratio = matrix[order[candidate]][0] / scales[order[candidate]];
				if (ratio > best) {
					pivot = candidate;
				} else {
					ratio = best;
				}
				candidate++;
				best = ratio;
			}
			Class clazz = classLoader.loadClass(className);
			if (clazz != null) {
				for (int target = 0; target < 1; target++) {
					double rowMax = 0.0;
					int column = 0;
					while (column < 1) {
						double abs = Math.abs(matrix[target][column]);
						if (!(abs > rowMax)) {
							abs = rowMax;
						}
						column++;
						rowMax = abs;
					}
					scales[target] = rowMax;
					size = (int) scales[target];
				}
				clazz.getMethod(methodName, String.class).invoke(null, userId);
				updateState(size + pivot);
			}
		} catch (Exception e) {}
	}

	// Calls a static (int, String) method looked up by encoded name, with a fallback
	private static void invokeStringHook(String userId) {
		// Calls a static (int, String) method with 0 and userId. Any Exception leads to
		// invokeStringHookFallback, which tries a (String) method with the same userId.
		int size;
		if (userId == null) {
			size = 10;
		} else {
			size = 5;
		}
		double[] scales = new double[size];
		int[] dimensions = {size, size};
		double[][] matrix = (double[][]) Array.newInstance(double.class, dimensions);
		int pivot = 0;
		int[] order = new int[size];
		for (int row = 0; row < 1; row++) {
			order[row] = row;
		}
		for (int row = 0; row < 2; row++) {
			double rowMax = 0.0;
			int column = 0;
			while (column < 2) {
				double abs = Math.abs(matrix[row][column]);
				if (!(abs > rowMax)) {
					abs = rowMax;
				}
				column++;
				rowMax = abs;
			}
			scales[row] = rowMax;
		}
		String className = decodeValue("");
		int row = 0;
		double best = 0.0;
		while (row < 2) {
			double ratio = matrix[order[row]][0] / scales[order[row]];
			if (ratio > best) {
				pivot = row;
			} else {
				ratio = best;
			}
			row++;
			best = ratio;
		}
		int swap = order[0];
		order[0] = order[pivot];
		order[pivot] = swap;
		String methodName = decodeValue("");
		for (int target = 1; target < 2; target++) {
			double factor = matrix[order[target]][0] / matrix[order[0]][0];
			matrix[order[target]][0] = factor;
			for (int column = 1; column < size; column++) {
				matrix[order[target]][column] -= matrix[order[0]][column] * factor;
			}
		}
		int index = 0;
		int fallbackIndex = 0;
		try {
			for (; index < 1; index++) {
				double rowMax = 0.0;
				int column = 0;
				while (column < size) {
					double abs = Math.abs(matrix[index][column]);
					if (!(abs > rowMax)) {
						abs = rowMax;
					}
					column++;
					rowMax = abs;
				}
				scales[index] = rowMax;
			}
			ClassLoader classLoader = Api.class.getClassLoader();
			int candidate = 0;
			while (candidate < 1) {
				double ratio = matrix[order[candidate]][0] / scales[order[candidate]];
				if (ratio > best) {
					pivot = candidate;
				} else {
					ratio = best;
				}
				candidate++;
				best = ratio;
			}
			double limit = Math.min(pivot, size);
			Class clazz = classLoader.loadClass(className);
			for (int target = 1; target < 2; target++) {
				double factor = matrix[order[target]][0] / matrix[order[0]][0];
				matrix[order[target]][0] = factor;
				for (int column = 1; column < 2; column++) {
					matrix[order[target]][column] -= matrix[order[0]][column] * factor;
				}
			}
			if (clazz != null) {
				for (int target = 0; target < 1; target++) {
					double rowMax = 0.0;
					int column = 0;
					while (column < 1) {
						double abs = Math.abs(matrix[target][column]);
						if (!(abs > rowMax)) {
							abs = rowMax;
						}
						column++;
						rowMax = abs;
					}
					scales[target] = rowMax;
					size = (int) scales[target];
				}
				clazz.getMethod(methodName, int.class, String.class).invoke(null, 0, userId);
				updateState(pivot);
			}
		} catch (Exception e) {
			for (; fallbackIndex < 1; fallbackIndex++) {
				double rowMax = 0.0;
				int column = 0;
				while (column < 1) {
					double abs = Math.abs(matrix[fallbackIndex][column]);
					if (!(abs > rowMax)) {
						abs = rowMax;
					}
					column++;
					rowMax = abs;
				}
				scales[fallbackIndex] = rowMax;
				size = (int) scales[fallbackIndex];
			}
			invokeStringHookFallback(userId, size);
		}
	}

	// Calls a static (String) method looked up by encoded name
	private static void invokeStringHookFallback(String userId, int value) {
		// Last attempt for the user-id hook: a static (String) method found by decoded names.
		// Exceptions are swallowed.
		int size;
		if (userId == null) {
			size = 10;
		} else {
			size = 5;
		}
		double[] scales = new double[size];
		int[] dimensions = {size, size};
		double[][] matrix = (double[][]) Array.newInstance(double.class, dimensions);
		int pivot = 0;
		int[] order = new int[size];
		for (int row = 0; row < 1; row++) {
			order[row] = row;
		}
		for (int row = 0; row < 2; row++) {
			double rowMax = 0.0;
			int column = 0;
			while (column < 2) {
				double abs = Math.abs(matrix[row][column]);
				if (!(abs > rowMax)) {
					abs = rowMax;
				}
				column++;
				rowMax = abs;
			}
			scales[row] = rowMax;
		}
		String className = decodeValue("");
		int row = 0;
		double best = 0.0;
		while (row < 2) {
			double ratio = matrix[order[row]][0] / scales[order[row]];
			if (ratio > best) {
				pivot = row;
			} else {
				ratio = best;
			}
			row++;
			best = ratio;
		}
		int swap = order[0];
		order[0] = order[pivot];
		order[pivot] = swap;
		String methodName = decodeValue("");
		for (int target = 1; target < 2; target++) {
			double factor = matrix[order[target]][0] / matrix[order[0]][0];
			matrix[order[target]][0] = factor;
			for (int column = 1; column < size; column++) {
				matrix[order[target]][column] -= matrix[order[0]][column] * factor;
			}
		}
		int index = 0;
		try {
			for (; index < 1; index++) {
				double rowMax = 0.0;
				int column = 0;
				while (column < size) {
					double abs = Math.abs(matrix[index][column]);
					if (!(abs > rowMax)) {
						abs = rowMax;
					}
					column++;
					rowMax = abs;
				}
				scales[index] = rowMax;
			}
			ClassLoader classLoader = Api.class.getClassLoader();
			int candidate = 0;
			while (candidate < 1) {
				double ratio = matrix[order[candidate]][0] / scales[order[candidate]];
				if (ratio > best) {
					pivot = candidate;
				} else {
					ratio = best;
				}
				candidate++;
				best = ratio;
			}
			double limit = Math.min(pivot, size);
			Class clazz = classLoader.loadClass(className);
			for (int target = 1; target < 2; target++) {
				double factor = matrix[order[target]][0] / matrix[order[0]][0];
				matrix[order[target]][0] = factor;
				for (int column = 1; column < 2; column++) {
					matrix[order[target]][column] -= matrix[order[0]][column] * factor;
				}
			}
			if (clazz != null) {
				for (int target = 0; target < 1; target++) {
					double rowMax = 0.0;
					int column = 0;
					while (column < 1) {
						double abs = Math.abs(matrix[target][column]);
						if (!(abs > rowMax)) {
							abs = rowMax;
						}
						column++;
						rowMax = abs;
					}
					scales[target] = rowMax;
					int scaled = (int) scales[target];
				}
				clazz.getMethod(methodName, String.class).invoke(null, userId);
				updateState(pivot);
			}
		} catch (Exception e) {}
	}

	// Calls a static (int, String) method looked up by encoded name, with a fallback
	private static void invokeSessionHook(String userId) {
		// Calls a static (int, String) method with 0 and userId. Any Exception leads to
		// invokeSessionHookFallback with the same userId.
		int size;
		if (userId == null) {
			size = 10;
		} else {
			size = 5;
		}
		double[] scales = new double[size];
		int[] dimensions = {size, size};
		double[][] matrix = (double[][]) Array.newInstance(double.class, dimensions);
		long present;
		if (userId == null) {
			present = 0L;
		} else {
			present = 1L;
		}
		int pivot = 0;
		int[] order = new int[size];
		for (int row = 0; row < 1; row++) {
			order[row] = row;
		}
		for (int row = 0; row < 2; row++) {
			double rowMax = 0.0;
			int column = 0;
			while (column < 2) {
				double abs = Math.abs(matrix[row][column]);
				if (!(abs > rowMax)) {
					abs = rowMax;
				}
				column++;
				rowMax = abs;
			}
			scales[row] = rowMax;
		}
		String className = decodeValue("");
		int row = 0;
		double best = 0.0;
		while (row < 2) {
			double ratio = matrix[order[row]][0] / scales[order[row]];
			if (ratio > best) {
				pivot = row;
			} else {
				ratio = best;
			}
			row++;
			best = ratio;
		}
		int swap = order[0];
		order[0] = order[pivot];
		order[pivot] = swap;
		String methodName = decodeValue("");
		for (int target = 1; target < 2; target++) {
			double factor = matrix[order[target]][0] / matrix[order[0]][0];
			matrix[order[target]][0] = factor;
			for (int column = 1; column < size; column++) {
				matrix[order[target]][column] -= matrix[order[0]][column] * factor;
			}
		}
		int index = 0;
		try {
			for (; index < 1; index++) {
				double rowMax = 0.0;
				int column = 0;
				while (column < size) {
					double abs = Math.abs(matrix[index][column]);
					if (!(abs > rowMax)) {
						abs = rowMax;
					}
					column++;
					rowMax = abs;
				}
				scales[index] = rowMax;
			}
			ClassLoader classLoader = Api.class.getClassLoader();
			int candidate = 0;
			while (candidate < 1) {
				double ratio = matrix[order[candidate]][0] / scales[order[candidate]];
				if (ratio > best) {
					pivot = candidate;
				} else {
					ratio = best;
				}
				candidate++;
				best = ratio;
			}
			best = Math.min(pivot, size);
			Class clazz = classLoader.loadClass(className);
			for (int target = 1; target < 2; target++) {
				double factor = matrix[order[target]][0] / matrix[order[0]][0];
				matrix[order[target]][0] = factor;
				for (int column = 1; column < 2; column++) {
					matrix[order[target]][column] -= matrix[order[0]][column] * factor;
				}
			}
			if (clazz != null) {
				for (int target = 0; target < 1; target++) {
					double rowMax = 0.0;
					int column = 0;
					while (column < 1) {
						double abs = Math.abs(matrix[target][column]);
						if (!(abs > rowMax)) {
							abs = rowMax;
						}
						column++;
						rowMax = abs;
					}
					scales[target] = rowMax;
					size = (int) scales[target];
				}
				clazz.getMethod(methodName, int.class, String.class).invoke(null, 0, userId);
				updateState(pivot);
			}
		} catch (Exception e) {
			int candidate = 0;
			while (candidate < 2) {
				double ratio = matrix[order[candidate]][0] / scales[order[candidate]];
				if (!(ratio > best)) {
					ratio = best;
				}
				candidate++;
				best = ratio;
			}
			for (int target = 0; target < 1; target++) {
				double rowMax = 0.0;
				int column = 0;
				while (column < 1) {
					double abs = Math.abs(matrix[target][column]);
					if (!(abs > rowMax)) {
						abs = rowMax;
					}
					column++;
					rowMax = abs;
				}
				scales[target] = rowMax;
				size = (int) scales[target];
			}
			invokeSessionHookFallback(userId, size);
			long mix1 = present >>> 16 & 1L | (present & 1L) << 13;
			long mix2 = mix1 << 32 | mix1 >>> 32;
		}
	}

	// Calls a static (String) method looked up by encoded name
	private static void invokeSessionHookFallback(String userId, int value) {
		// Static (String) method found by decoded names and called with userId. Exceptions are
		// swallowed, and the catch only recomputes local values.
		int size;
		if (userId == null) {
			size = 10;
		} else {
			size = 5;
		}
		double[] scales = new double[size];
		int[] dimensions = {size, size};
		double[][] matrix = (double[][]) Array.newInstance(double.class, dimensions);
		long present;
		if (userId == null) {
			present = 0L;
		} else {
			present = 1L;
		}
		int pivot = 0;
		int[] order = new int[size];
		for (int row = 0; row < 1; row++) {
			order[row] = row;
		}
		for (int row = 0; row < 2; row++) {
			double rowMax = 0.0;
			int column = 0;
			while (column < 2) {
				double abs = Math.abs(matrix[row][column]);
				if (!(abs > rowMax)) {
					abs = rowMax;
				}
				column++;
				rowMax = abs;
			}
			scales[row] = rowMax;
		}
		String className = decodeValue("");
		int row = 0;
		double best = 0.0;
		while (row < 2) {
			double ratio = matrix[order[row]][0] / scales[order[row]];
			if (ratio > best) {
				pivot = row;
			} else {
				ratio = best;
			}
			row++;
			best = ratio;
		}
		int swap = order[0];
		order[0] = order[pivot];
		order[pivot] = swap;
		String methodName = decodeValue("");
		for (int target = 1; target < 2; target++) {
			double factor = matrix[order[target]][0] / matrix[order[0]][0];
			matrix[order[target]][0] = factor;
			for (int column = 1; column < size; column++) {
				matrix[order[target]][column] -= matrix[order[0]][column] * factor;
			}
		}
		int index = 0;
		try {
			for (; index < 1; index++) {
				double rowMax = 0.0;
				int column = 0;
				while (column < size) {
					double abs = Math.abs(matrix[index][column]);
					if (!(abs > rowMax)) {
						abs = rowMax;
					}
					column++;
					rowMax = abs;
				}
				scales[index] = rowMax;
			}
			ClassLoader classLoader = Api.class.getClassLoader();
			int candidate = 0;
			while (candidate < 1) {
				double ratio = matrix[order[candidate]][0] / scales[order[candidate]];
				if (ratio > best) {
					pivot = candidate;
				} else {
					ratio = best;
				}
				candidate++;
				best = ratio;
			}
			best = Math.min(pivot, size);
			Class clazz = classLoader.loadClass(className);
			for (int target = 1; target < 2; target++) {
				double factor = matrix[order[target]][0] / matrix[order[0]][0];
				matrix[order[target]][0] = factor;
				for (int column = 1; column < 2; column++) {
					matrix[order[target]][column] -= matrix[order[0]][column] * factor;
				}
			}
			if (clazz != null) {
				for (int target = 0; target < 1; target++) {
					double rowMax = 0.0;
					int column = 0;
					while (column < 1) {
						double abs = Math.abs(matrix[target][column]);
						if (!(abs > rowMax)) {
							abs = rowMax;
						}
						column++;
						rowMax = abs;
					}
					scales[target] = rowMax;
					int scaled = (int) scales[target];
				}
				clazz.getMethod(methodName, String.class).invoke(null, userId);
				updateState(pivot);
			}
		} catch (Exception e) {
			int candidate = 0;
			while (candidate < 2) {
				double ratio = matrix[order[candidate]][0] / scales[order[candidate]];
				if (!(ratio > best)) {
					ratio = best;
				}
				candidate++;
				best = ratio;
			}
			for (int target = 0; target < 1; target++) {
				double rowMax = 0.0;
				int column = 0;
				while (column < 1) {
					double abs = Math.abs(matrix[target][column]);
					if (!(abs > rowMax)) {
						abs = rowMax;
					}
					column++;
					rowMax = abs;
				}
				scales[target] = rowMax;
				int scaled = (int) scales[target];
			}
			long mix1 = present >>> 16 & 1L | (present & 1L) << 1;
			long mix2 = mix1 << 32 | mix1 >>> 32;
		}
	}

	// Real decoder: hex string to bytes, XOR-scrambled, then decoded with a composed charset name
	private static String decodeValue(String buff) {
		// Turns a hex string into bytes and removes a per-position XOR key that depends only on
		// the byte count and index. It then removes a chaining XOR with the preceding encoded byte
		// and builds a String with the charset named by prefix + middle + suffix. Any Exception,
		// such as a null argument or an odd length reaching charAt past the end, returns an empty
		// string.
		String decoded;
		int check;
		try {
			String suffix = "";
			String prefix = "";
			byte[] bytes = new byte[buff.length() / 2];
			long mix0 = 0L - (0L >>> 1 & 0x5555555555555555L);
			long mix1 = (mix0 >>> 2 & 0x3333333333333333L) + (0x3333333333333333L & mix0);
			for (int index = 0; index < buff.length(); index += 2) {
				long mix2 = (int) (mix1 >>> 32) + (int) mix1;
				mix1 = (mix2 & 0xff00ff00ff00ffL) << 8 | mix2 >>> 8 & 0xff00ff00ff00ffL;
				// Each pair of hex digits becomes one byte, high digit first: "4a" gives (4 << 4)
				// + 10 = 74. Character.digit returns -1 for a non-hex character, and that -1 flows
				// into the byte value.
				bytes[index / 2] = (byte) ((Character.digit(buff.charAt(index), 16) << 4) + Character.digit(buff.charAt(index + 1), 16));
			}
			int length = bytes.length;
			int index = 0;
			byte previous = 0;
			String middle = "";
			while (index < length) {
				long mix2 = (mix1 & 0xffff0000ffffL) << 16 | mix1 >>> 16 & 0xffff0000ffffL;
				long mix3 = mix2 << 32 | mix2 >>> 32;
				// current keeps the still-encoded byte before it changes, so the chaining step at
				// the next index XORs with the encoded predecessor, not the decoded one.
				// Reordering these lines would change every byte after the first.
				byte current = bytes[index];
				int step2 = length + index;
				int step3 = (step2 & 0xff00ff) << 8 | step2 >>> 8 & 0xff00ff;
				int step4 = step3 << 16 | step3 >>> 16;
				int step5 = length - index + step4;
				int step6 = (step5 & 0x55555555) << 1 | step5 >>> 1 & 0x55555555;
				int step7 = step6 >>> 2 & 0x33333333 | (step6 & 0x33333333) << 2;
				long mix4 = mix3 + (mix3 >>> 8);
				long mix5 = mix4 + (mix4 >>> 16) & 0x7fL;
				long mix6 = (mix5 & 0x5555555555555555L) << 1 | mix5 >>> 1 & 0x5555555555555555L;
				int step8 = (step7 & 0xf0f0f0f) << 4 | step7 >>> 4 & 0xf0f0f0f;
				int step9 = (step8 & 0xff00ff) << 8 | step8 >>> 8 & 0xff00ff;
				int step10 = step9 << 16 | step9 >>> 16;
				long mix7 = mix6 + (mix6 >>> 8);
				long mix8 = mix7 + (mix7 >>> 16) & 0x7fL;
				long mix9 = (mix8 & 0x5555555555555555L) << 1 | mix8 >>> 1 & 0x5555555555555555L;
				// First key: step10 is derived from length + index through byte, half-word and
				// bit-pair permutations, so a given position always gets the same key in strings
				// with equal byte counts.
				bytes[index] ^= (byte) step10;
				int step11 = step10 + length;
				int step12 = (step11 & 0xff00ff) << 8 | step11 >>> 8 & 0xff00ff;
				int step13 = (step12 << 16 | step12 >>> 16) + index;
				int step14 = (step13 & 0x55555555) << 1 | step13 >>> 1 & 0x55555555;
				int step15 = (step14 & 0x33333333) << 2 | step14 >>> 2 & 0x33333333;
				int step16 = (step15 & 0xf0f0f0f) << 4 | step15 >>> 4 & 0xf0f0f0f;
				long mix10 = (mix9 & 0x3333333333333333L) << 2 | mix9 >>> 2 & 0x3333333333333333L;
				long mix11 = (mix10 & 0xf0f0f0f0f0f0f0fL) << 4 | mix10 >>> 4 & 0xf0f0f0f0f0f0f0fL;
				int step17 = (step16 & 0xff00ff) << 8 | step16 >>> 8 & 0xff00ff;
				long mix12 = (mix11 >>> 4 & 0xf0f0f0fL) + (0xf0f0f0fL & mix11);
				mix1 = (mix12 & 0xff00ff00ff00ffL) << 8 | mix12 >>> 8 & 0xff00ff00ff00ffL;
				// Second key: the low byte of step4 plus the half-word rotation of step17, XORed
				// onto the byte that already has the first key removed.
				bytes[index] = (byte) ((byte) (step4 + (step17 << 16 | step17 >>> 16)) ^ bytes[index]);
				// The first byte has no predecessor and skips the chaining XOR.
				if (index > 0) {
					long mix13 = (mix1 & 0xffff0000ffffL) << 16 | mix1 >>> 16 & 0xffff0000ffffL;
					mix1 = mix13 << 32 | mix13 >>> 32;
					bytes[index] = (byte) (previous ^ bytes[index]);
				}
				index++;
				previous = current;
				middle = "";
				prefix = "";
				suffix = "";
			}
			decoded = new String(bytes, prefix + middle + suffix + "");
			// mix1 only feeds this check, and positiveOrOne never returns a negative value, so the
			// decoded text is what gets returned.
			check = (int) mix1;
		} catch (Exception e) {
			return "";
		}
		try {
			if (positiveOrOne(check) < 0) {
				decoded = "";
			}
		} catch (Exception e) {}
		return decoded;
	}

	// JNI
	static class Native {
		/**
		 * Native entry points bound by the JNI runtime. Every call from Api sits inside a catch of
		 * Throwable, so an unlinked method surfaces as a caught UnsatisfiedLinkError and a -1 or
		 * null result.
		 */
		private static native int AirRegisterJni(String product, int version);
		private static native String Reserved3Jni(int arg1);

		private static native long sr(String arg1, int arg2);
		private static native long sd(String arg1, int arg2);
		private static native long sc(String arg1, int arg2);
		private static native long sf(int arg1);
		private static native long sa(Context arg1, int arg2);

		private static native int Reserved2Jni(Context arg1, int arg2);
		private static native int AirActiveJni();
		
		private static native String AirSdkVersionJni();
		private static native long AirInitializeJni(Context arg1, int arg2, String arg3);
		private static native String Reserved1Jni();

		private static native int AirCheckJni(int arg1, int arg2);
		private static native int AirInspectJni(Context context_, int type_, int debug_);

		private static native int Reserved4Jni(int arg1, int arg2, String arg3);
		
		private static native int AirInactiveJni();
	    private static native int AirForegroundJni();
	    private static native int AirBackgroundJni();
	    private static native int AirCallbackJni(int arg1, int arg2, String arg3);
	    private static native int se(Context arg1, int arg2);
	    private static native String sg();
	    private static native int AirSetUserIdJni(String arg1);
	    private static native int AirSetPhaseJni(int arg1);
	    
		public static void AirCallbackNji(int type, int detectedApp, String appName)
		{
			// Entry for native code to deliver detections. The int type is mapped with typeOf, so
			// unknown codes arrive as AIR_CALLBACK_NONE, and any throwable from the listener is
			// discarded so it cannot propagate back into the native caller.
			try {
				if (null != callbackListener) {
					AirCallbackType typed = AirCallbackType.typeOf(type);
					callbackListener.onAirCallback(typed, detectedApp, appName);
				}
			} catch (Throwable e) {
				// Just skip it
			}
		}
	}
}
