package app.tree;

class Placeholder3 {
}
/* vim: set ts=4 sw=4 et: */
