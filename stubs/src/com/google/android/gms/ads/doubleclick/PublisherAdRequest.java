// Stand-in for Google Mobile Ads' PublisherAdRequest (not served by any registry): holds the
// custom targeting pairs set through its Builder.
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

public final class PublisherAdRequest {
    private final Bundle mCustomTargeting;

    private PublisherAdRequest(Bundle customTargeting) {
        mCustomTargeting = customTargeting;
    }

    public static final class Builder {
        private final Bundle mCustomTargeting = new Bundle();

        public Builder addCustomTargeting(String key, String value) {
            mCustomTargeting.putString(key, value);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(new Bundle(mCustomTargeting));
        }
    }
}
