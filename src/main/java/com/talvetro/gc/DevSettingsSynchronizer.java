/*
 * Fetches four kinds of game settings from the server (challenge modes, achievements, leaderboards
 * and payment methods) and reports progress to one shared delegate. Each sync call starts an
 * asynchronous list request unless that kind already succeeded. On success, each readable
 * identifier is stored against its server id in DGCInternal properties, and the parse methods
 * later read that mapping back through the same prefix. Two bit sets track progress: one holds a
 * bit for each kind that succeeded, and the other holds a bit for each kind that got any reply.
 * prepareDelegate must run before any sync call, because every callback calls the delegate.
 */
package com.talvetro.gc;

import com.talvetro.gamecenter.resource.Achievement;
import com.talvetro.gamecenter.resource.ChallengeMode;
import com.talvetro.gamecenter.resource.Leaderboard;
import com.talvetro.gamecenter.resource.PaymentMethod;

import java.util.List;

public class DevSettingsSynchronizer {

	/**
	 * Each kind owns one hexadecimal digit, so the four success masks ORed together give 0x1111.
	 */
	private static final int FLAG_ALL_SUCCEED = 0x1111; // 0001 0001 0001 0001
	
	public static final int MASK_C = 0x1; // 0000 0000 0000 0001
	public static final int MASK_A = 0x10; // 0000 0000 0001 0000
	public static final int MASK_L = 0x100; // 0000 0001 0000 0000
	public static final int MASK_PM = 0x1000; // 0001 0000 0000 0000

	public static final String PREFIX_C = "C_";
	public static final String PREFIX_A = "A_";
	public static final String PREFIX_L = "L_";
	public static final String PREFIX_P = "P_";

	/**
	 * The CODE values are passed as errcode to onSyncFailed and name the list request that failed.
	 */
	public static abstract class SyncDelegate {

		public static final int CODE_L = 0x80; // 1000 0000
		public static final int CODE_A = 0x81; // 1000 0001
		public static final int CODE_C = 0x82; // 1000 0010
		public static final int CODE_ITEM = 0x83; // 1000 0011
		public static final int CODE_PM = 0x84; // 1000 0100

		public abstract void onSyncCompleted();

		public abstract void onSyncFailed(String errmsg, int errcode);

		public abstract void onSyncSucceeded();
	}

	/**
	 * Reached once every kind has replied, whether it succeeded or failed; 0x1 | 0x10 | 0x100 |
	 * 0x1000 = 0x1111.
	 */
	private final static int FLAG_ALL_RESPONSE_RECEIVED = 0x1111; // 0001 0001 0001 0001

	private static final int MASK_RESPONSE_C = 0x1; // 0000 0000 0000 0001
	private static final int MASK_RESPONSE_A = 0x10; // 0000 0000 0001 0000
	private static final int MASK_RESPONSE_L = 0x100; // 0000 0001 0000 0000
	private static final int MASK_RESPONSE_PM = 0x1000; // 0001 0000 0000 0000

	/**
	 * Lazily created single instance shared by every caller of getInstance.
	 */
	private static DevSettingsSynchronizer synchronizer = null;

	/**
	 * Success bits, using the MASK_ constants; a set bit makes the matching sync method skip its
	 * request.
	 */
	private int mFlags;

	/**
	 * Reply bits, using the MASK_RESPONSE_ constants; once set, they stay set until
	 * setSyncUnfinished clears them.
	 */
	private int mFlagResponsed;

	private PaymentMethod[] mPaymentMethods;

	private SyncDelegate mDelegate;

	private DevSettingsSynchronizer() {
		mFlags = 0;
		mFlagResponsed = 0;
	}

	public static DevSettingsSynchronizer getInstance() {
		if (synchronizer == null) {
			synchronizer = new DevSettingsSynchronizer();
		}
		return synchronizer;
	}

	public PaymentMethod[] getPaymentMethods() {
		return mPaymentMethods;
	}

	public boolean isAchievementsSynced() {
		return (mFlags & MASK_A) != 0;
	}

	public boolean isChallengeModesSynced() {
		return (mFlags & MASK_C) != 0;
	}

	public boolean isLeaderboardsSynced() {
		return (mFlags & MASK_L) != 0;
	}

	public boolean isPaymentMethodsSynced() {
		return (mFlags & MASK_PM) != 0;
	}

	public boolean isSyncAllResponded() {
		return mFlagResponsed == FLAG_ALL_RESPONSE_RECEIVED;
	}

	public boolean isSyncSucceeded() {
		return mFlags == FLAG_ALL_SUCCEED;
	}

	/**
	 * Looks up the server id saved under "A_" + identifier during syncAchievements; "boss" is read
	 * from key "A_boss".
	 */
	public String parseAchievementIdentifier(String identifier) {
		return DGCInternal.getInstance().getPropertyString(
				PREFIX_A + identifier);
	}

	public String parseChallengeModeIdentifier(String identifier) {
		return DGCInternal.getInstance().getPropertyString(
				PREFIX_C + identifier);
	}

	public String parseLeaderboardIdentifier(String identifier) {
		return DGCInternal.getInstance().getPropertyString(
				PREFIX_L + identifier);
	}

	public String parseProductIdentifier(String identifier) {
		return DGCInternal.getInstance().getPropertyString(
				PREFIX_P + identifier);
	}

	public void prepareDelegate(SyncDelegate delegate) {
		mDelegate = delegate;
	}

	/**
	 * A non-null array sets only the payment success bit, so syncPaymentMethods skips its request;
	 * the reply bit is left unchanged.
	 */
	public void setPaymentMethods(PaymentMethod[] paymentmethods) {
		mPaymentMethods = paymentmethods;
		if (paymentmethods != null) {
			mFlags |= MASK_PM;
		}
	}

	/**
	 * Resets the synced and responded flags.
	 */
    public void setSyncUnfinished(){
    	// Clearing both bit sets makes the next sync calls request every kind again.
    	mFlags = 0;
    	mFlagResponsed = 0;
    }
    
	public void syncAchievements() {
		// After a failure the success bit is still clear, so calling this again retries the
		// request.
		if (!isAchievementsSynced()) {
			Achievement.listAchievements(new Achievement.ListAchievementsCallback() {

				public void onFail(String str) {
					// The reply bit is set before the completion check, so the last kind to reply,
					// even a failed one, triggers onSyncCompleted.
					mFlagResponsed |= MASK_RESPONSE_A;
					mDelegate.onSyncFailed(str,
							SyncDelegate.CODE_A);
					if (isSyncAllResponded()) {
						mDelegate.onSyncCompleted();
					}
				}

				public void onSuccess(List<Achievement> achievements) {
					mFlagResponsed |= MASK_RESPONSE_A;
					mFlags |= MASK_A;
					for (Achievement a : achievements) {
						String identifier = a.identifier;
						String id = a.id;
						// Entries with an empty or null identifier or id are skipped and leave no
						// mapping.
						if (identifier != null && identifier.length() > 0
								&& id != null && id.length() > 0) {
							DGCInternal.getInstance().setPropertyString(
									PREFIX_A + identifier, id);
						}
					}
					// If every kind succeeded, only onSyncSucceeded fires and onSyncCompleted does
					// not. For example, C, A and L succeed, giving 0x0111, and payment then fails:
					// the reply bits reach 0x1111, so the delegate gets onSyncFailed and then
					// onSyncCompleted.
					if (isSyncSucceeded()) {
						mDelegate.onSyncSucceeded();
					} else if (isSyncAllResponded()) {
						mDelegate.onSyncCompleted();
					}
				}
			});
		}
	}

	public void syncChallengeModes() {
		if (!isChallengeModesSynced()) {
			// Needs DGCInternal to already hold a current game, whose id scopes the request.
			ChallengeMode.list(DGCInternal.getInstance().getCurrentGame().id, new ChallengeMode.ListModesCallback() {

				public void onFail(String str) {
					mFlagResponsed |= MASK_RESPONSE_C;
					mDelegate.onSyncFailed(str,
							SyncDelegate.CODE_C);
					if (isSyncAllResponded()) {
						mDelegate.onSyncCompleted();
					}
				}

				public void onSuccess(List<ChallengeMode> modes) {
					mFlagResponsed |= MASK_RESPONSE_C;
					mFlags |= MASK_C;
					for (ChallengeMode cm : modes) {
						String identifier = cm.identifier;
						String id = cm.id;
						if (identifier != null && identifier.length() > 0
								&& id != null && id.length() > 0) {
							DGCInternal.getInstance().setPropertyString(
									PREFIX_C + identifier, id);
						}
					}
					if (isSyncSucceeded()) {
						mDelegate.onSyncSucceeded();
					} else if (isSyncAllResponded()) {
						mDelegate.onSyncCompleted();
					}
				}
			});
		}
	}

	public void syncLeaderboards() {
		if (!isLeaderboardsSynced()) {
			// Same flow as challenge modes, with leaderboard masks, the "L_" prefix and CODE_L.
			Leaderboard.listLeaderboards(DGCInternal.getInstance().getCurrentGame().id, new Leaderboard.ListLeaderboardsCallback() {

				public void onFail(String str) {
					mFlagResponsed |= MASK_RESPONSE_L;
					mDelegate.onSyncFailed(str,
							SyncDelegate.CODE_L);
					if (isSyncAllResponded()) {
						mDelegate.onSyncCompleted();
					}
				}

				public void onSuccess(List<Leaderboard> leaderboards) {
					mFlagResponsed |= MASK_RESPONSE_L;
					mFlags |= MASK_L;
					for (Leaderboard l : leaderboards) {
						String identifier = l.identifier;
						String id = l.id;
						if (identifier != null && identifier.length() > 0
								&& id != null && id.length() > 0) {
							DGCInternal.getInstance().setPropertyString(
									PREFIX_L + identifier, id);
						}
					}
					if (isSyncSucceeded()) {
						mDelegate.onSyncSucceeded();
					} else if (isSyncAllResponded()) {
						mDelegate.onSyncCompleted();
					}
				}
			});
		}
	}

	public void syncPaymentMethods() {
		if (!isPaymentMethodsSynced()) {
			// The payment request takes no game id, and its results are kept in this object rather
			// than stored as properties.
			PaymentMethod.list(new PaymentMethod.ListCallback() {

				public void onFail(String str) {
					mFlagResponsed |= MASK_RESPONSE_PM;
					mDelegate.onSyncFailed(str,
							SyncDelegate.CODE_PM);
					if (isSyncAllResponded()) {
						mDelegate.onSyncCompleted();
					}
				}

				public void onSuccess(PaymentMethod[] paymentmethods) {
					mFlagResponsed |= MASK_RESPONSE_PM;
					mFlags |= MASK_PM;
					// Replaces any array that setPaymentMethods stored earlier.
					mPaymentMethods = paymentmethods;
					if (isSyncSucceeded()) {
						mDelegate.onSyncSucceeded();
					} else if (isSyncAllResponded()) {
						mDelegate.onSyncCompleted();
					}
				}
			});
		}
	}
}
