/*
 * Encodes each request as one int built from three bit fields: a connection target (CLOUD or
 * DIRECT, bits 16 and 17), an operation code (Op, values 5 to 150, all under 256 so they stay
 * inside the low byte) and a message kind (OpMsgType, bits 8 to 10). Because the fields never
 * overlap, a static block ORs every combination once at class load into the nested Op2MsgValues
 * map, which callers index by target, then operation, then message kind.
 */
package com.obrato.connect;

import java.util.EnumMap;

/** 连接代理类型及请求消息格式的定义 */
public enum ConnectType
{
    /** 连接HealthRoute 云平台 */
    CLOUD(1 << 16),

    /** 连接HealthRoute 设备的cpe server */
    DIRECT(1 << 17);

    /** 请求类型定义 */
    public static enum Op
    {
        // 更新或者获取用户id
        GET_UPDATE_USER_ID(5),

        // 获取dev 列表，可以用于检查网络是否联通
        GET_DEVs(7),

        // 向导
        WIZARD(10),

        // 登陆
        LOGIN(20),

        // 登出
        OUT(30),

        // 控制
        CMD(40),

        //配置
        GET_WAN(50),
        POST_WAN(60),
        GET_WIFI(70),
        POST_WIFI(80),
        GET_POWER(90),
        POST_POWER(100),
        GET_SCHED(110),
        POST_SCHED(120),
        GET_TERMINAL(130),
        POST_TERMINAL(140),

        //获取数据流量
        GET_RATE(150);

        /**
         * A plain code, not a bit flag; it must stay below 256 or it would collide with the
         * OpMsgType bits when the three values are combined.
         */
        private int opType;

        Op(int op)
        {
            opType = op;

        }

        public int getValue()
        {
            return opType;
        }

    }

    /** 消息类型定义 */
    public static enum OpMsgType
    {

        //请求类型
        OP(1 << 8),

        //返回成功
        SUCC(1 << 9),

        //返回失败
        FAIL(1 << 10);

        private int opMsgType;

        OpMsgType(int type)
        {
            opMsgType = type;
        }

        public int getValue()
        {
            return opMsgType;
        }
    }


    private int connectType;

    ConnectType(int type)
    {
        connectType = type;
    }

    public int getValue()
    {
        return connectType;
    }

    /** 将连接类型、请求类型和消息类型按位或组合成消息值 */
    public static final EnumMap<ConnectType, EnumMap<Op, EnumMap<OpMsgType, Integer>>> Op2MsgValues
    = new EnumMap<ConnectType, EnumMap<Op, EnumMap<OpMsgType, Integer>>>(ConnectType.class);

    /**
     * Runs after Op2MsgValues is initialized, since static initializers run in text order, and
     * fills 2 × 17 × 3 = 102 entries.
     */
    static
    {
        for (ConnectType connectType : values())
        {
            int connectValue = connectType.getValue();
            EnumMap<Op, EnumMap<OpMsgType, Integer>> op2Values =
                    new EnumMap<>(Op.class);
            for (Op op : Op.values())
            {
                int opValue = op.getValue();
                EnumMap<OpMsgType, Integer> msgValues =
                        new EnumMap<>(OpMsgType.class);
                for (OpMsgType opMsg : OpMsgType.values())
                {
                    int opMsgValue = opMsg.getValue();
                    // Example: DIRECT, GET_WIFI and SUCC give 131072 | 70 | 512 = 131654.
                    int totalValue = connectValue | opValue | opMsgValue;
                    msgValues.put(opMsg, totalValue);
                }
                op2Values.put(op, msgValues);
            }
            Op2MsgValues.put(connectType, op2Values);
        }
    }
}
