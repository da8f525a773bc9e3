/*
 * request checks the placement id, then the size, calling onRequestFailed for the first problem,
 * else replaces the container's children with one colored view and calls onRequestSucceeded, all
 * before returning; abort always reports onAborted, and the other listener methods are never
 * called.
 */
package com.millennialmedia;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for Millennial Media's inline (banner) ad. It fetches nothing: a request puts one plain
 * placeholder view of the requested size into the container, and a click on it is reported.
 */
public class InlineAd {
    private final String placementId;
    private final ViewGroup container;
    private InlineListener listener;

    private InlineAd(String placementId, ViewGroup container) {
        this.placementId = placementId;
        this.container = container;
    }

    public static InlineAd createInstance(String placementId, ViewGroup container) {
        return new InlineAd(placementId, container);
    }

    public void setListener(InlineListener listener) {
        this.listener = listener;
    }

    public void request(InlineAdMetadata metadata) {
        AdSize size = metadata.adSize;
        if (placementId == null || placementId.isEmpty()) {
            listener.onRequestFailed(this, new InlineErrorStatus("no placement id"));
        } else if (size == null || size.width < 1 || size.height < 1) {
            listener.onRequestFailed(this, new InlineErrorStatus("ad size under 1x1"));
        } else {
            View view = new View(container.getContext());
            view.setBackgroundColor(Color.rgb(0x1e, 0x88, 0xe5));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClicked(InlineAd.this);
                }
            });
            container.removeAllViews();
            container.addView(view, new ViewGroup.LayoutParams(size.width, size.height));
            listener.onRequestSucceeded(this);
        }
    }

    public void abort(InlineAbortListener abortListener) {
        abortListener.onAborted(this);
    }

    public interface InlineListener {
        void onRequestSucceeded(InlineAd inlineAd);

        void onRequestFailed(InlineAd inlineAd, InlineErrorStatus errorStatus);

        void onClicked(InlineAd inlineAd);

        void onResize(InlineAd inlineAd, int width, int height);

        void onResized(InlineAd inlineAd, int width, int height, boolean toOriginalSize);

        void onExpanded(InlineAd inlineAd);

        void onCollapsed(InlineAd inlineAd);

        void onAdLeftApplication(InlineAd inlineAd);
    }

    public interface InlineAbortListener {
        void onAborted(InlineAd inlineAd);

        void onAbortFailed(InlineAd inlineAd);
    }

    public static class InlineErrorStatus {
        private final String description;

        public InlineErrorStatus(String description) {
            this.description = description;
        }

        @Override
        public String toString() {
            return "InlineErrorStatus: " + description;
        }
    }

    public static class InlineAdMetadata {
        private AdSize adSize;

        public InlineAdMetadata setAdSize(AdSize adSize) {
            this.adSize = adSize;
            return this;
        }
    }

    public static class AdSize {
        private final int width;
        private final int height;

        public AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
