/*
 * Stand-in for the host framework's com.ibm.jac.JACException, which a collector's
 * start() may throw. The host program can't be had.
 */
package com.ibm.jac;

/**
 * The error a collector reports to the host when it can't start.
 */
public class JACException extends Exception {
}
