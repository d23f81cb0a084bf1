// Stand-in for Mojang DataFixerUpper com.mojang.serialization.DataResult: a decoded or encoded value, or an error.
package com.mojang.serialization;

import java.util.Optional;

public final class DataResult<R> {
    private final R value;
    private final String error;

    private DataResult(R value, String error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(String message) {
        return new DataResult<>(null, message);
    }

    public Optional<R> result() {
        return Optional.ofNullable(value);
    }

    /**
     * Gives the message itself, where DataFixerUpper's error() gives an error object holding it.
     */
    public Optional<String> error() {
        return Optional.ofNullable(error);
    }
}
