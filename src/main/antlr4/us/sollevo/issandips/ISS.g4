/*
 * Register-sequence code: statements inside void main() { }, one to a line, ';' optional.
 * A line comment is a statement of its own, or, before an else, part of its if; the listener
 * sees it either way. A leading quoted word in it is a command ("write", "wait", a call's path),
 * the rest is doc text.
 */
grammar ISS;

compilationUnit : 'void' 'main' '(' ')' '{' statement* '}' EOF ;

statement
    : assignment ';'?
    | call ';'?
    | ifStatement
    | '{' statement* '}'
    | ';'
    | COMMENT
    ;

assignment : target '=' expression ;

target : NAME ('[' expression ']')? ;

call : NAME '(' (expression (',' expression)*)? ')' ;

ifStatement : 'if' '(' expression ')' statement (COMMENT* 'else' statement)? ;

// C's precedence, highest first
expression
    : primary                                            # primaryExpr
    | op=('!' | '~' | '-') expression                    # unaryExpr
    | expression op=('*' | '/' | '%') expression         # binaryExpr
    | expression op=('+' | '-') expression               # binaryExpr
    | expression op=('<<' | '>>') expression             # binaryExpr
    | expression op=('<' | '<=' | '>' | '>=') expression # binaryExpr
    | expression op=('==' | '!=') expression             # binaryExpr
    | expression op='&' expression                       # binaryExpr
    | expression op='^' expression                       # binaryExpr
    | expression op='|' expression                       # binaryExpr
    | expression op='&&' expression                      # binaryExpr
    | expression op='||' expression                      # binaryExpr
    ;

primary
    : '(' expression ')'      # parenExpr
    | NAME '[' expression ']' # arrayExpr
    | NUMBER                  # numberExpr
    | NAME                    # nameExpr
    ;

// Verilog numbers: 4'h5, 'h5, or 4tickh5 as the iss lock hands them over
NUMBER
    : [0-9]* '\'' [sS]? [bBoOdDhH] [0-9a-fA-F_]+
    | [0-9]+ 'tick' [bBoOdDhH] [0-9a-fA-F_]+
    | '0' [xX] [0-9a-fA-F]+
    | [0-9]+
    ;

NAME : [a-zA-Z_] [a-zA-Z_0-9]* ('.' [a-zA-Z_] [a-zA-Z_0-9]*)* ;

COMMENT : '//' ~[\r\n]* ;

WS : [ \t\r\n]+ -> skip ;
