package io.redspace.ironsspellbooks.api.config;

public class DefaultConfig {
}
