package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.Board;

/**
 * Where a file being shared or downloaded lives.
 */
public interface FileDataProvider {

    Board getBoard();
}
