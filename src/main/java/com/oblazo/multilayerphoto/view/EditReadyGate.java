package com.oblazo.multilayerphoto.view;

/**
 * Once processing is done, refreshes the layer preview and starts choosing the picture source.
 */
class EditReadyGate extends ProcessingGate {
    final MainEditScreen screen;
    EditReadyGate(MainEditScreen screen) {
        super(screen);
        this.screen = screen;
    }

    @Override
    void onReady() {
        // may run from the base constructor, before this class's field is set
        MainEditScreen screen = (MainEditScreen) super.screen;
        screen.refreshLayerPreview();
        screen.startPictureSourceFlow();
    }
}
