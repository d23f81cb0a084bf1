package net.minecraft;

public class Util {
}
