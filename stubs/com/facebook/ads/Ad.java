// Stand-in for Meta Audience Network (an ad service, not to be had here).
package com.facebook.ads;

public interface Ad {
}
