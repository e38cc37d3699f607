// Stand-in for the FragmentBackHandler library (not the real one): a fragment that wants the back
// key returns true from onBackPressed when it used it.
package com.github.ikidou.fragmentBackHandler;

public interface FragmentBackHandler {
    boolean onBackPressed();
}
