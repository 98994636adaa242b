// Stand-in for Meta Audience Network (an ad service, not to be had here): a failed load.
package com.facebook.ads;

public class AdError {
}
