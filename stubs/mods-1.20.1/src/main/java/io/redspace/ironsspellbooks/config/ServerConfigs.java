package io.redspace.ironsspellbooks.config;

public class ServerConfigs {
}
