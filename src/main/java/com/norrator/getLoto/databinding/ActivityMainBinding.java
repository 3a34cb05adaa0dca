/*
 * Binds activity_main, a layout rooted in a DrawerLayout, and keeps the drawer and navigation view
 * the code uses; inflate creates the tree and bind resolves both views once.
 */
package com.norrator.getLoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.material.navigation.NavigationView;
import com.norrator.getLoto.R;

/**
 * View binding for the layout activity_main: its root and the views the code reads.
 */
public final class ActivityMainBinding {
    private final DrawerLayout rootView;
    /**
     * Found by the drawer_layout id; findViewById also checks the root's own id, so if the root
     * carries that id this is the same object as rootView.
     */
    public final DrawerLayout drawerLayout;
    public final NavigationView navView;

    private ActivityMainBinding(DrawerLayout rootView, DrawerLayout drawerLayout, NavigationView navView) {
        this.rootView = rootView;
        this.drawerLayout = drawerLayout;
        this.navView = navView;
    }

    public DrawerLayout getRoot() {
        return rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityMainBinding bind(View rootView) {
        // A root that is not a DrawerLayout throws ClassCastException here.
        return new ActivityMainBinding((DrawerLayout) rootView, rootView.findViewById(R.id.drawer_layout), rootView.findViewById(R.id.nav_view));
    }
}
