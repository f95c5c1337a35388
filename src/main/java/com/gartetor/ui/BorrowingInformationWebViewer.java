package com.gartetor.ui;

/**
 * Shows a page of the reader's borrowing information (extras "url" and "title") with a title bar.
 */
public class BorrowingInformationWebViewer extends TitledWebViewer {
}
