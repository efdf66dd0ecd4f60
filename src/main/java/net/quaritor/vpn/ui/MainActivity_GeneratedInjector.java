/*
 * Declares the method Dagger implements to inject a MainActivity's fields.
 */
package net.quaritor.vpn.ui;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
