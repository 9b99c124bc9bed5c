// Stand-in for AndroidX's Fragment under the obfuscated names this app calls. It builds on the
// platform's android.app.Fragment: each framework callback calls the hook the app overrides.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class Fragment extends android.app.Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a(savedInstanceState);
    }

    public void a(Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        c(savedInstanceState);
    }

    public void c(Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
        super.onResume();
        r();
    }

    public void r() {
    }

    @Override
    public void onPause() {
        super.onPause();
        s();
    }

    public void s() {
    }

    @Override
    public void onStop() {
        super.onStop();
        t();
    }

    public void t() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        d();
    }

    public void d() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        f();
    }

    public void f() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        d(outState);
    }

    public void d(Bundle outState) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        b(isVisibleToUser);
    }

    public void b(boolean isVisibleToUser) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        a(menu, inflater);
    }

    public void a(Menu menu, MenuInflater inflater) {
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        a(menu);
    }

    public void a(Menu menu) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return a(item);
    }

    public boolean a(MenuItem item) {
        return false;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return b(item);
    }

    public boolean b(MenuItem item) {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        a(requestCode, resultCode, data);
    }

    public void a(int requestCode, int resultCode, Intent data) {
    }

    public final Activity j() {
        return getActivity();
    }

    public final Resources k() {
        return getResources();
    }

    public final String a(int resId) {
        return getString(resId);
    }

    public final boolean l() {
        return isAdded();
    }

    public final boolean n() {
        return isVisible();
    }

    public final void o() {
        setHasOptionsMenu(true);
    }

    public final LayoutInflater p() {
        return getLayoutInflater();
    }

    public final void a(Intent intent) {
        startActivity(intent);
    }
}
