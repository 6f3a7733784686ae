package com.meltano.process.service;

import com.meltano.process.bean.VacOrderBean;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NewVacOrderService {

    @Autowired
    private TencentVacOrderService tencentVacOrderService;

    @Autowired
    private VacOrderService vacOrderService;

    /**
     * Routes by cpid: tencent and cctv have handlers, and any other cpid is ignored. Always
     * returns 0, and a null cpid throws.
     */
    public int handle(VacOrderBean vacOrderBean) {

        if (vacOrderBean.getCpid().equals("tencent")) {
            tencentVacOrderService.handle(vacOrderBean);
        }else if (vacOrderBean.getCpid().equals("cctv")){
            vacOrderService.handlecctv(vacOrderBean);
        }

        return 0;
    }

}
