/*
 * Joins its arguments with "#" between them, so genPackets("a","b","c") gives "a#b#c".
 */
package com.galrebex.commontool;

public class PacketsGenerate
{
    private int count = 0;
    // 如果没有用数组传值,直接传参数，默认是数组类型
    public String genPackets(String... args)
    {
        StringBuilder packets = new StringBuilder();
        for( String arg : args )
        {
            packets.append(arg).append("#");
        }
        // With no arguments the builder is empty, so deleteCharAt(-1) throws
        // StringIndexOutOfBoundsException.
        packets.deleteCharAt(packets.length() - 1);
        return packets.toString();
    }
}
