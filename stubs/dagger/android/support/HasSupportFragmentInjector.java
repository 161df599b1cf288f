// Stand-in for dagger-android-support's HasSupportFragmentInjector. The one served version that has it
// is typed on the pre-AndroidX Fragment, so it cannot fit this AndroidX code; nothing here calls its
// member, so this stand-in declares none.
package dagger.android.support;

public interface HasSupportFragmentInjector {
}
