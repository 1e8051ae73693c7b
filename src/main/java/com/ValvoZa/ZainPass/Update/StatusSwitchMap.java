package com.ValvoZa.ZainPass.Update;

/**
 * Package-private final class with no fields, constructors or methods.
 */
final class StatusSwitchMap {}
