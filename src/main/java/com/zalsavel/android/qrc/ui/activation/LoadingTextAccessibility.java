package com.zalsavel.android.qrc.ui.activation;

import android.widget.TextView;

import cl.v_2;

import g8.NodeInfoBuilder;

import ol.l_2;

import pl.p_2;

public final class LoadingTextAccessibility extends p_2 implements l_2 {

    public static final LoadingTextAccessibility INSTANCE = new LoadingTextAccessibility();

    public LoadingTextAccessibility() {
        super(1);
    }

    /**
     * For the loading state, the header node is reported as non-clickable text instead of the
     * Button class the view declares.
     */
    public final void configureNode(NodeInfoBuilder customize) {
        customize.setClassName(TextView.class.getName());
        customize.setClickable(false);
    }

    @Override
    public Object h(Object o) {
        configureNode((NodeInfoBuilder) o);
        return v_2.a;
    }
}
