// Stand-in for the Java side of ZBar (net.sourceforge.zbar): the symbols of the last scan.
package net.sourceforge.zbar

class SymbolSet(private val symbols: List<Symbol>) : AbstractCollection<Symbol>() {
    override val size: Int
        get() = symbols.size

    override fun iterator(): Iterator<Symbol> = symbols.iterator()
}
