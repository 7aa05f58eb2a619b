/*
 * Holds the TexturesScreen passed at construction and defines no methods of its own.
 */
package com.oblazo.multilayerphoto.view;

/**
 * The "Android" object of textures/index.html. The page calls no method of it yet, and no code
 * takes in a chosen texture.
 */
class TexturesJsInterface {
    final TexturesScreen screen;

    TexturesJsInterface(TexturesScreen screen) {
        this.screen = screen;
    }
}
