# Writes RALF for the block, chip, board or system named top_level_name of the register map in
# file_name, and leaves the text in final_output. Also reads block_size (the spacing of blocks
# that give no offset) and address_unit (bits per address unit). The objects and their attributes
# come through ObjectMapHandler and AttributeHandler.
package require java

set reader [java::new org.dom4j.io.SAXReader]
set dom [$reader read [java::new java.io.File $file_name]]
set objMap [java::new us.sollevo.ids.tcl.ObjectMapHandler $dom]
set attrHandler [java::new us.sollevo.ids.tcl.attributes.AttributeHandler $dom $objMap]
$attrHandler setIDSConfigHandler [java::new us.sollevo.ids.tcl.IDSConfigXMLHandler $dom]
set bytes [expr {$address_unit / 8}]

proc attr {obj name} {
    global attrHandler
    return [$attrHandler getAttributeValueForObject $obj $name]
}

# A number of the map (16, 0x10, 'h10, 4k, ...) as decimal; 0 when not given.
proc num {text} {
    set val [java::call us.sollevo.commons.SollevoUtils convertToIDSNumericType $text]
    if {$val eq ""} {
        return 0
    }
    return $val
}

proc children {obj} {
    global objMap
    set result {}
    set list [$objMap getChildObjs $obj]
    for {set i 0} {$i < [$list size]} {incr i} {
        set child [java::cast us.sollevo.ids.tcl.core.IdsTemplate [$list get $i]]
        lappend result [list [[$objMap getObjType $child] toString] $child]
    }
    return $result
}

# The registers, memories and register groups below obj, offsets counted from base.
proc ralfRegs {obj base} {
    set out ""
    foreach child [children $obj] {
        lassign $child type c
        set offset [expr {$base + [num [attr $c offset]]}]
        if {$type eq "reg" || $type eq "indirect_reg"} {
            append out "  register [attr $c name] @'h[format %X $offset] \{\n"
            foreach f [children $c] {
                set field [lindex $f 1]
                set access [string toupper [attr $field sw]]
                if {$access eq ""} {
                    set access RW
                }
                append out "    field [attr $field name] @[attr $field low_offset] \{\n"
                append out "      bits [attr $field size];\n"
                append out "      access $access;\n"
                append out "      reset 'h[format %X [num [attr $field default]]];\n"
                append out "    \}\n"
            }
            append out "  \}\n"
        } elseif {$type eq "mem"} {
            append out "  memory [attr $c name] @'h[format %X $offset] \{\n"
            append out "    size [num [attr $c depth]];\n"
            append out "    bits [attr $c width];\n"
            append out "  \}\n"
        } elseif {$type eq "reggroup"} {
            append out [ralfRegs $c $offset]
        }
    }
    return $out
}

proc ralfBlock {block} {
    global bytes
    return "block [attr $block name] \{\n  bytes $bytes;\n[ralfRegs $block 0]\}\n"
}

# The blocks below obj as {block offset} pairs; a block with no offset of its own is placed
# block_size after the one before it.
proc blocks {obj base} {
    global attrHandler block_size
    set result {}
    set next $base
    foreach child [children $obj] {
        lassign $child type c
        set given [$attrHandler getUserDefinedAttrForObject $c offset]
        if {$given eq ""} {
            set offset $next
        } else {
            set offset [expr {$base + [num $given]}]
        }
        if {$type eq "block"} {
            lappend result [list $c $offset]
            set next [expr {$offset + $block_size}]
        } elseif {$type eq "chip" || $type eq "board"} {
            # lappend keeps the pairs' own Tcl objects, and with them their Java handles, which
            # concat would turn into plain text that JTcl no longer holds
            foreach pair [blocks $c $offset] {
                lappend result $pair
            }
        }
    }
    return $result
}

set top [$objMap getObjByXPath "(//system|//board|//chip|//block)\[@name='$top_level_name'\]"]
if {[java::isnull $top]} {
    error "top level $top_level_name not found"
}
set topType [[$objMap getObjType $top] toString]
if {$topType eq "block"} {
    set final_output [ralfBlock $top]
} else {
    set final_output ""
    set system "system [attr $top name] \{\n  bytes $bytes;\n"
    foreach pair [blocks $top 0] {
        lassign $pair block offset
        append final_output [ralfBlock $block]
        append system "  block [attr $block name] @'h[format %X $offset];\n"
    }
    append final_output "$system\}\n"
}
