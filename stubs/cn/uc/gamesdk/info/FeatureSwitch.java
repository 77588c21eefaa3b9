/*
 * Stand-in for the channel game SDK's feature switches; this stand-in offers no such features.
 */
package cn.uc.gamesdk.info;

public class FeatureSwitch {

	public FeatureSwitch(boolean first, boolean second) {
	}
}
