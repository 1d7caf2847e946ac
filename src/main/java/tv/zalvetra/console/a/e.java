package tv.zalvetra.console.a;

import android.os.Bundle;

import java.util.List;

import tv.zalvetra.console.api.Product;

// Product list callback that reports to its listener on the main thread.
public class e extends b.a_2 {
    private d<List<Product>> a;

    public e(tv.zalvetra.console.api.d<List<Product>> listener) {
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
    public void a(List<Product> list) {
        this.a.a(list);
    }
}
