/*
 * Keeps a fixed table of game names paired with aspect settings and reports the setting for one
 * named game. init builds a DeviceConfigurationList once, and its constructor fills the shared
 * static array mGameConf as a side effect. getGameAspect calls init first so the array exists
 * before it is scanned.
 */
package jp.ralrerio.util;

/**
 * GameInfo<br>
 * ゲーム情報の取得<br>
 * 
 * 
 * ゲーム情報を提供するクラス
 * 
 */
public class GameInfo {
	// ゲーム情報一覧
	private static GameConfiguration[] mGameConf = null;
	/**
	 * Non-null once the table has been built, so it acts as the one-time guard in init.
	 */
	private static DeviceConfigurationList mDeviceConfList = null;

	/**
	 * ゲーム情報の初期化
	 */
	private static void DeviceInfo() {
		init();
	}

	public static void init() {
		if (mDeviceConfList == null) {
			mDeviceConfList = new DeviceConfigurationList();
		}
	}

	/**
	 * ゲームのアスペクトを取得する
	 * 
	 * @return アスペクト比
	 */
	public static int getGameAspect() {
		// Returned unchanged when no entry matches.
		int iAspect = 1;
		// Must run before the loop, because mGameConf stays null until the list is constructed.
		GameInfo.init();
		// The scan never stops early, so the last matching entry wins; here the single
		// "SquareEnixLastRemnant" entry gives 1.
		for (int count = 0; count < mGameConf.length; count++) {
			if (mGameConf[count].strGameName.equals("SquareEnixLastRemnant")) {
				iAspect = mGameConf[count].iAspect;
			}
		}
		return iAspect;
	}

	/**
	 * DeviceConfiguration<br>
	 * ゲーム情報一覧を設定するクラス<br>
	 * 
	 */
	private static class DeviceConfigurationList {

		/**
		 * コンストラクタ
		 */
		DeviceConfigurationList() {
			/* ゲーム名を設定する */
			mGameConf = new GameConfiguration[] {
					// スクウェア・エニックス
					new GameConfiguration("SquareEnixFFXIII", 1),
					// スクウェア・エニックス
					new GameConfiguration("SquareEnixFFXIII2", 1),
					// スクウェア・エニックス
					new GameConfiguration("SquareEnixFFXIII3", 1),
					// スクウェア・エニックス
					new GameConfiguration("SquareEnixLastRemnant", 1),
					// スクウェア・エニックス
					new GameConfiguration("SquareEnixMurderedSoulSuspect", 1),
					// コーエーテクモゲームス
					new GameConfiguration("KoeiTecmoNobunagaSouzouSp", 1),
					// コーエーテクモゲームス
					new GameConfiguration("KoeiTecmoSangokushi12Sp", 1),
					// セガ
					new GameConfiguration("SegaSakuraTaisen1", 0),
					// セガ
					new GameConfiguration("SegaSakuraTaisen2", 0),
					// セガ
					new GameConfiguration("SegaSakuraTaisen3", 0),
					// セガ
					new GameConfiguration("SegaSakuraTaisen4", 0),
					// 日本ファルコム
					new GameConfiguration("FalcomEd6KisekiSC", 0),
					// 日本ファルコム
					new GameConfiguration("FalcomEd6KisekiFC", 0),
					// 日本ファルコム
					new GameConfiguration("FalcomEd6Kiseki3rd", 0),
					};
		}
	}

	private static class GameConfiguration {
		/**
		 * These defaults remain only when the no-argument constructor is used.
		 */
		String strGameName = "";
		int iAspect = 0;

		/**
		 * コンストラクタ
		 */
		GameConfiguration() {
		}

		/**
		 * コンストラクタ
		 * 
		 * @param strGameName ゲーム名
		 * @param iAspect アスペクト設定
		 */
		GameConfiguration(String strGameName, int iAspect) {
			this.strGameName = strGameName;
			this.iAspect = iAspect;
		}
	}
}
