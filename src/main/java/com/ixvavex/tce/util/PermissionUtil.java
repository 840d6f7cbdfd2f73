/*
 * Encodes a role's permissions as a bit mask: each resource enabled for the role's numeric id sets
 * the bit at that resource's id.
 */
package com.ixvavex.tce.util;

import com.ixvavex.tce.entity.ResourcePremission;
import com.ixvavex.tce.entity.Role;

import java.math.BigInteger;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class PermissionUtil {

    public static String gen(List<ResourcePremission> defaultResources, Role role) {
        BigInteger permissionCode = BigInteger.ZERO;

        if (CollectionUtils.isNotEmpty(defaultResources)) {
            for (ResourcePremission resourcePremission : defaultResources) {
                if (resourcePremission.isAuthEn(Integer.parseInt(role.getId()))) {
                    permissionCode = permissionCode.setBit(resourcePremission.getId());
                }
            }
        }
        // Enabled ids 0 and 3 give 1 + 8, returned as "9"; an empty or null list gives "0".
        return permissionCode.toString();
    }
}
