// Stand-in for AndroidX's ActionBar over the platform's android.app.ActionBar.
package androidx.appcompat.app;

public class ActionBar {
    private final android.app.ActionBar platform;

    ActionBar(android.app.ActionBar platform) {
        this.platform = platform;
    }

    /** show. */
    public void a() {
        platform.show();
    }

    /** setTitle. */
    public void a(CharSequence title) {
        platform.setTitle(title);
    }

    /** setDisplayHomeAsUpEnabled. */
    public void a(boolean showHomeAsUp) {
        platform.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }
}
