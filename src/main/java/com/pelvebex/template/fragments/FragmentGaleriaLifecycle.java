/*
 * Two callbacks a gallery page implements: one to be deactivated, one to be activated with an
 * autoplay flag.
 */
package com.pelvebex.template.fragments;

public interface FragmentGaleriaLifecycle {
    void onPauseFragmentGaleria();
    void onResumeFragmentGaleria(boolean reproduccionAutomatica);
}
