// Stand-in for Facebook Audience Network's ad error, passed to listeners.
package com.facebook.ads;

public class AdError {
}
