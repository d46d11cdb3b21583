/* Stand-in for the AppLovin SDK (an ad service that is not part of this project): only what OverlayApplovin uses. */
package com.applovin.adview;

/** Why an ad view could not display its ad; the stand-in never fails to display. */
public enum AppLovinAdViewDisplayErrorCode {
}
