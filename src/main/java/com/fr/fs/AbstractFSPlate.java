/*
 * Empty abstract base for FSPlate implementations that adds no members.
 */
package com.fr.fs;

public abstract class AbstractFSPlate implements FSPlate {
}
