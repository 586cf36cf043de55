// Stand-in for Google Play services Maps' Polyline: a line kept by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.Collection;

public final class Polyline {
    private final Collection<Polyline> owner;
    private final View view;

    public Polyline(Collection<Polyline> owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    public void remove() {
        owner.remove(this);
        view.invalidate();
    }
}
