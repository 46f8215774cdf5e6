// Stand-in for the LINE mediation adapter class, which no registry serves; it only names
// the network whose extras an ad request carries (the ad stand-in loads no ad).
package com.google.ads.mediation.line;

public class LineMediationAdapter {
}
