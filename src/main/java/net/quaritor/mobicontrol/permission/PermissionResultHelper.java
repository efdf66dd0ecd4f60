/*
 * Declares a method that returns the rejected permissions, given permission names and int results.
 */
package net.quaritor.mobicontrol.permission;

import java.util.List;

public interface PermissionResultHelper {

    List<String> getRejectedPermissions(String[] permissions, int[] results);
}
