package be.jalrato.daisyonlineandroid.app.core.controller.interfaces;

import be.jalrato.daisyonlineandroid.app.core.model.toc.Heading;

/**
 * Rows of a table of contents.
 */
public interface IHeadingController {

    void select(Heading heading);
}
