/*
 * Pairs an instance with the type it is bound under, by default its own runtime class.
 */
package com.controllers;

public class Binding {
    public Class api;
    public Object impl;

    public Binding(Object instance) {
        impl = instance;
        api = instance.getClass();
    }

    public Binding(Class type, Object instance) {
        impl = instance;
        api = type;
    }
}
