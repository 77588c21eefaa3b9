/*
 * Stand-in for the channel game SDK's init parameters.
 */
package cn.uc.gamesdk.info;

public class GameParamInfo {
	private int gameId;

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public void setFeatureSwitch(FeatureSwitch featureSwitch) {
	}

	@Override
	public String toString() {
		return "gameId=" + gameId;
	}
}
