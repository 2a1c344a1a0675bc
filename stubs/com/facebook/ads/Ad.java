// Stand-in for the Facebook Audience Network SDK (not the real SDK): an ad object, used as a type only.
package com.facebook.ads;

public interface Ad {
}
