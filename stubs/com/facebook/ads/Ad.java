// Stand-in for Facebook Audience Network's ad handle, passed to listeners.
package com.facebook.ads;

public interface Ad {
}
