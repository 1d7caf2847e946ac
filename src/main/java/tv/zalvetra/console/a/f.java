package tv.zalvetra.console.a;

import android.os.Bundle;

// String callback that reports to its listener on the main thread.
public class f extends c.a_2 {
    private d<String> a;

    public f(tv.zalvetra.console.api.d<String> listener) {
        this.a = new d<>(listener);
    }

    @Override
    public void a() {
        this.a.a();
    }

    @Override
    public void a(int i, String str, Bundle bundle) {
        this.a.a(i, str, bundle);
    }

    @Override
    public void a(String str) {
        this.a.a(str);
    }
}
