/*
 * Wraps the ListItem entries that ItemAdapter binds by position.
 */
package ui.activation

class ItemList(val items: List<ListItem>)
