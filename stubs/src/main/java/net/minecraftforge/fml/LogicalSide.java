// Stand-in of Forge's LogicalSide: only the server runs here.
package net.minecraftforge.fml;

public enum LogicalSide {
    SERVER
}
