package app.text

/**
 * A class for creating formatted text documents.
 */
class TextDocument private constructor(private val nodes: List<Node>, rootOptions: RenderOptions?) {

    companion object {

        /**
         * The default [RenderContext] to start rendering from.  This is what [TextDocument]s will be
         * created with by default.
         */
        private val DEFAULT_CONTEXT = RenderContext(FontSize.Small, Alignment.Left)

        fun builder(options: RenderOptions?) = Builder(options)

        private fun renderNodes(nodes: List<Node>, processor: Processor, context: RenderContext) {
            for (node in nodes) {
                when (node) {
                    is Node.GroupNode -> {
                        val groupContext = context.withOptions(node.options)
                        renderNodes(node.children, processor, groupContext)
                    }
                    is Node.TextNode -> processor.processText(node.text, context)
                    is Node.LineBreakNode -> processor.processLineBreak()
                }
            }
        }
    }

    private val context: RenderContext = rootOptions?.let { DEFAULT_CONTEXT.withOptions(it) } ?: DEFAULT_CONTEXT

    /**
     * Processes and renders the [TextDocument] using the given [Processor].
     */
    fun process(processor: Processor) {
        renderNodes(nodes, processor, context)
    }

    /**
     * The visual alignment of a section of text, for different ways of positioning in a block of text
     */
    enum class Alignment {

        Left,
        Center,
        Right
    }

    /**
     * A builder setup for conveniently creating or extending a [TextDocument]
     *
     * Can be created directly or via [TextDocument.Companion.builder]
     */
    class Builder(private val options: RenderOptions?) {

        private val nodes: MutableList<Node> = mutableListOf()

        fun build(): TextDocument {
            return TextDocument(nodes, options)
        }

        fun addLineBreak() = nodes.add(Node.LineBreakNode)

        fun addText(text: String) {
            text
                /* drop carriage returns so \r\n line endings split like \n */
                .replace("\r", "")
                .split("\n")
                .forEachIndexed { index, piece ->
                    if (index > 0) addLineBreak()
                    nodes.add(Node.TextNode(piece))
                }
        }

        fun addLine(text: String) {
            addText(text)
            addLineBreak()
        }
    }

    /**
     * The building blocks a [TextDocument] is made of
     */
    private sealed class Node {
        class TextNode(val text: String) : Node()
        class GroupNode protected constructor() : Node() {
            val children: List<Node>
                get() = throw NullPointerException()
            val options: RenderOptions
                get() = throw NullPointerException()
        }

        object LineBreakNode : Node()
    }

    /**
     * Contains options that can be applied when rendering a group of [Node]s in a [TextDocument]
     */
    class RenderOptions(val fontSize: FontSize? = null, val alignment: Alignment? = null)

    /**
     * An interface to abstract appending/parsing content that will be rendered.
     */
    interface Processor {
        fun processText(text: String, context: RenderContext)
        fun processLineBreak()
    }

    /**
     * [RenderContext] applies cumulative/nested effects to child [Node]s; the more nested items carry
     * more weight in how they render ("innermost/closest wins")
     */
    class RenderContext(val fontSize: FontSize, val alignment: Alignment) {

        fun withOptions(options: RenderOptions) = RenderContext(
            fontSize = options.fontSize ?: fontSize, alignment = options.alignment ?: alignment
        )

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is RenderContext) return false
            if (fontSize != other.fontSize) return false
            if (alignment != other.alignment) return false

            return true
        }

        override fun hashCode(): Int {
            return 31 * fontSize.hashCode() + alignment.hashCode()
        }

        override fun toString(): String {
            return "Context(fontSize=$fontSize, alignment=$alignment)"
        }
    }

    enum class FontSize {
        Small,
        Medium,
        Large,
        XLarge
    }
}
